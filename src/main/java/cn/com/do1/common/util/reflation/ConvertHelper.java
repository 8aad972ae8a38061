/*
 * Converts between strings and numbers or dates using one grouped decimal pattern with exactly two
 * fraction digits and the yyyy-MM-dd date pattern. The string-to-number methods go through
 * StringToNumber, which returns a BigDecimal. The formatting methods build a new DecimalFormat or
 * SimpleDateFormat on each call and map null input to "0.00" or an empty string.
 */
package cn.com.do1.common.util.reflation;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ConvertHelper {
	public static final String DateFormat = "yyyy-MM-dd";
	public static final String DecimalFormat = "###,###,###,##0.00";

	/**
	 * Null or unparseable input prints the stack trace and returns 0 instead of throwing.
	 */
	public static int StringToInt(String str) {
		int rnt = 0;
		try {
			rnt = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return rnt;
	}

	public static long StringToLong(String str) {
		if (str == null || str.equals("")) {
			return 0;
		} else {
			// longValue drops the fraction, so "1,234.9" gives 1234.
			return StringToNumber(str).longValue();
		}

	}

	/**
	 * A null string returns null, and an empty string is treated as "0". DecimalFormat.parse
	 * accepts grouping commas, so "1,234.5" parses to 1234.5, which is then rebuilt as a
	 * BigDecimal from its toString. On a ParseException rnt keeps its preset 0, so the caller gets
	 * BigDecimal 0.
	 */
	public static Number StringToNumber(String str) {
		Number rnt =null;
		if (str == null){
			
		} else {
		    if (str.equals("")){
		        str="0";
			}
			rnt = 0;
			DecimalFormat df = new DecimalFormat(DecimalFormat);
			try {
				rnt = df.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
       rnt = new BigDecimal(rnt.toString());
		}
		return rnt;
	}

	public static double StringToDouble(String str) {

		if (str == null || str.equals("")) {
			return 0.00;
		} else {
			return StringToNumber(str).doubleValue();
		}

	}

	public static String DecimalToString(BigDecimal obj) {
		String rnt = null;

		if (obj == null) {
			rnt = "0.00";
		} else {
			DecimalFormat df = new DecimalFormat(DecimalFormat);
			rnt = df.format(obj);
		}

		return rnt;
	}

	public static String DecimalToString(Number obj) {
		String rnt = null;

		if (obj == null) {
			rnt = "0.00";
		} else {
			DecimalFormat df = new DecimalFormat(DecimalFormat);
			rnt = df.format(obj);
		}

		return rnt;
	}

	public static String DecimalToString(double obj) {
		// Formats with grouping and two decimals, e.g. 1234.5 becomes "1,234.50".
		DecimalFormat df = new DecimalFormat(DecimalFormat);
		return df.format(obj);
	}

	public static String DecimalToString(long obj) {
		DecimalFormat df = new DecimalFormat(DecimalFormat);
		return df.format(obj);
	}

	public static String DateToString(Date obj) {
		String rtn = null;
		if (obj == null) {
			rtn = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
			rtn = sdf.format(obj);
		}
		return rtn;
	}

	public static String DateToString(java.util.Date obj) {
		String rtn = null;
		if (obj == null) {
			rtn = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
			rtn = sdf.format(obj);
		}
		return rtn;
	}

	public static String ObjToString(Object obj) {
		return ObjToString(obj, null);
	}

	public static String ObjToString(Object obj, String retStr) {
		String rtn = null;
		if (obj != null) {
			rtn = obj.toString();
		} else {
			rtn = retStr;
		}
		return rtn;
	}

	/**
	 * Left-pads the decimal form of val with vchar up to size characters and never shortens it,
	 * e.g. IntToString(7, 3, '0') gives "007" and IntToString(1234, 3, '0') gives "1234".
	 */
	public static String IntToString(int val, int size, char vchar) {
		StringBuilder rst = new StringBuilder();
		rst.append(Integer.toString(val));
		while (size > rst.length()) {
			rst.insert(0, vchar);
		}
		return rst.toString();
	}

}
