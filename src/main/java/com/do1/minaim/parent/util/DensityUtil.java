package com.do1.minaim.parent.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

	/** dip转为像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
