/*
 * Contract for showing titled messages in a context, with a button or an optional timer, and for
 * cancelling them.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;

public interface IMsgTiper {

	public void showButtonMsg(Context context, String msg, String title);
	
	public void showMsg(Context context, String msg, String title);
	
	public void showMsg(Context context, String msg, String title,boolean isTimer);
	
	public void cancel(); 
	
}
