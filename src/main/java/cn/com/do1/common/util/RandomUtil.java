/*
 * Produces random numeric strings from SecureRandom.
 */
package cn.com.do1.common.util;

import java.security.SecureRandom;

public class RandomUtil {

	/**
	 * Scales a random double in [0, 1) by num and rounds it. Results under six digits get 100000
	 * added; for example 4322 becomes "104322".
	 */
	public static String getNum(int num) throws Exception {
		double rnum = new SecureRandom().nextDouble() * num;
		long pnum = Math.round(rnum);
		String pass = String.valueOf(pnum);
		if (pass.length() < 6) {
			pass = String.valueOf(pnum + 100000);
		}
		return pass;
	}

}
