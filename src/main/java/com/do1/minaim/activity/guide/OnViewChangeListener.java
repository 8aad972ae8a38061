/*
 * Callback that receives the index of the screen now shown.
 */
package com.do1.minaim.activity.guide;

public interface OnViewChangeListener {
	public void OnViewChange(int curView);

}
