/*
 * Builds dictionary item lists from a flat argument array of alternating pairs.
 */
package cn.com.do1.dqdp.android.common;

import cn.com.do1.dqdp.android.component.dqdp.DictItem;
import cn.com.do1.dqdp.android.exception.BaseException;

import java.util.ArrayList;
import java.util.List;

public class DictUtil
{
	/**
	 * 批量生成字典列表
	 * @param nameAndValue - 交替的键值对列表，如：key1,name1,key2,name2
	 */
	public static List<DictItem> batchGenList(String...nameAndValue) throws BaseException
	{
		List<DictItem> rtnList = null;
		
		// A null array yields null rather than an empty list, and an odd count throws.
		if (nameAndValue != null)
		{
			if (nameAndValue.length % 2 != 0)
			{
				throw new BaseException("参数个数不对");
			}
			else
			{
				rtnList = new ArrayList<DictItem>(nameAndValue.length / 2);
				
				for (int i = 0; i < nameAndValue.length; i += 2)
				{
					// For (a, A, b, B) this creates items (a, A) and (b, B).
					rtnList.add(new DictItem(nameAndValue[i], nameAndValue[i + 1]));
				}
			}
		}
		
		return rtnList;
	}
}
