package com.do1.minaim.activity.together.widght;

public interface OnGalleryChangeListener {
	/**
	 * 滚动时触发
	 * 
	 * @param position
	 *            当前位置
	 */
	void onGalleryChange(int position);
}
