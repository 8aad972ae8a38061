package com.do1.minaim.activity.me.personal;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.do1.minaim.R;

/**
 * 等级显示：4个星星=1个月亮，4个月亮=1个太阳
 */
public class Level {
	private static Level instance;

	public static Level getInstance() {
		if (instance == null) {
			instance = new Level();
		}
		return instance;
	}

	/**
	 * 按积分(等级)在layout里填入太阳、月亮、星星图标
	 */
	public void setLevel(LinearLayout layout, String point) {
		layout.removeAllViews();
		int level = 0;
		try {
			level = Integer.parseInt(point.trim());
		} catch (Exception e) {
			level = 0;
		}
		addIcon(layout, R.drawable.icon_sun, level / 16);
		addIcon(layout, R.drawable.icon_moon, level % 16 / 4);
		addIcon(layout, R.drawable.icon_star, level % 4);
	}

	private void addIcon(LinearLayout layout, int res, int count) {
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(layout.getContext());
			iv.setImageResource(res);
			layout.addView(iv);
		}
	}
}
