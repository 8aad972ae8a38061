package cn.com.do1.dqdp.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.do1.common.annotation.bean.FormatMask;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperRunTest {

	public static class User {
		String name;
		@FormatMask("No.%s")
		String code;
		List<String> tags;
		List<User> friends;
	}

	/** 路径取值、复制到对象(格式化屏蔽、List泛型)、读取分页对象 */
	@Test
	public void pathCopyAndPager() throws Exception {
		JSONObject json = new JSONObject("{'code':0,'data':{'user':{'name':'张三'},'currPage':2,'totalRows':3,'maxPage':2,"
				+ "'pageData':[{'name':'a','code':'7','tags':['x','y'],'friends':[{'name':'b'}]}]}}");

		assertEquals("张三", JSONHelper.getValueByPath("data.user.name", json));
		assertNull(JSONHelper.getValueByPath("data.user.mobile", json));

		Pager pager = JSONHelper.getDqdpPager(json.getJSONObject("data"), User.class, "pageData");
		assertEquals(2, pager.getTotalPages());
		User user = (User) pager.getPageData().get(0);
		assertEquals("a", user.name);
		assertEquals("No.7", user.code);
		assertEquals("y", user.tags.get(1));
		assertEquals("b", user.friends.get(0).name);

		new JSONHelperTest().testCopyProperties();
	}
}
