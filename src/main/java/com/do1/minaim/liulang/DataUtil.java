/*
 * Builds the list rows for two price tables. intimData pairs each mMoney price with the mNum size
 * at the same index, and intinData does the same for nMoney and nNum. Each pair of arrays must
 * therefore stay equal in length and hold integer strings. Each row is a map holding money, num,
 * type and two display titles.
 */
package com.do1.minaim.liulang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtil {

	private static String[] mMoney ={"5","10","20","30","50","80","100","200"};
	private static String[] mNum = {"30","70","150","280","500","1024","2048","5120"};//流量套餐大小(M)
	private static String[] nMoney ={"3","5","10","20"};
	private static String[] nNum = {"10","30","70","150"};//叠加包流量大小(M)
	
	public static List<Map<String,Object>> intimData(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for (int i=0;i<mMoney.length;i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("money", mMoney[i]);
			map.put("num", mNum[i]);
			map.put("type", "BLSJLL");
			map.put("title1", "手机流量"+mMoney[i]+"元套餐"+"("+mNum[i]+"M)");
			// The cast makes the division floating-point. For example, 1024 MB for 80 gives 12.80
			// after two-decimal formatting. A price of "0" yields Infinity, and a non-numeric
			// entry throws NumberFormatException.
			double temp =(double) Integer.valueOf(mNum[i])/Integer.valueOf(mMoney[i]);
			map.put("title2", "低至"+String.format("%.2f", temp)+"MB/元");
			list.add(map);
		}
		return list;
	}
	
	public static List<Map<String,Object>> intinData(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		for (int i=0;i<nMoney.length;i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("money", nMoney[i]);
			map.put("num", nNum[i]);
			map.put("type", "DJB");
			map.put("title1", "手机流量"+nMoney[i]+"元叠加套餐"+"("+nNum[i]+"M)");
			// The same ratio is used for add-on packs; for example, 70 MB for 10 formats as 7.00.
			double temp =(double) Integer.valueOf(nNum[i])/Integer.valueOf(nMoney[i]);
			map.put("title2", "低至"+String.format("%.2f", temp)+"MB/元");
			list.add(map);
		}
		return list;
	}
}
