package com.do1.minaim.liulang;

import android.view.View;

/**
 * 控件尺寸
 */
public class WidgetController {

	/** 控件的高度，未布局时先测量 */
	public static int getHeight(View view) {
		if (view.getHeight() > 0) {
			return view.getHeight();
		}
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
