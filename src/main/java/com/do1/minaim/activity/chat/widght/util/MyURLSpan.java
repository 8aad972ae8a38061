/*
 * Turns a tapped link in chat text into an Android navigation, choosing the target from the stored
 * URL and the product name given at construction. Phone links open the dialer, links tagged as
 * "system" open in an external viewer, and anything else opens the product detail page in the
 * in-app web view.
 */
package com.do1.minaim.activity.chat.widght.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.Constants;

public class MyURLSpan extends ClickableSpan {

	private String mUrl;
	private Activity activity;
	private String proName;
	
	public MyURLSpan(Activity activity,String url,String proName) {
		this.activity = activity;
		mUrl = url;
		this.proName=proName;
		
	}

	@Override
	public void onClick(View widget) {
		// Only a URL that begins with "tel:" goes to the dialer, so a "tel:" that appears later in
		// the string falls through to the other branches.
		if(mUrl.indexOf("tel:")==0){
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_DIAL);
			intent.setData(Uri.parse(mUrl));
			activity.startActivity(intent);
		}else if(proName.contains("system")){
			if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
				mUrl = "http://" + mUrl;
			}
			int queryStart = mUrl.indexOf('?');
			String query = queryStart >= 0 ? mUrl.substring(queryStart) : "";
			mUrl=Reload.getUrlStyle(queryStart >= 0 ? mUrl.substring(0, queryStart) : mUrl) + query;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri my_Uri = Uri.parse(mUrl);
			intent.setData(my_Uri);
			activity.startActivity(intent);
			
		}else{
			mUrl=Reload.getUrlStyle(mUrl);
			if (mUrl.indexOf("http://") < 0) {
				mUrl = "http://" + mUrl;
			}
			// The detail URL is built from the product name alone, with the '$' markers stripped,
			// and replaces the tapped URL.
			mUrl =  Constants.getJcjrUrl(activity.getString(R.string.proDetail,
					proName.replace("$", "")), activity);
			Intent intent = new Intent(activity,WapViewProActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("title",proName.replace("$", "") + "详情");
			activity.startActivity(intent);
		}
	}
}
