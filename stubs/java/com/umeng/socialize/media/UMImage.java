/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * An image to share: a URL or a drawable resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public String url;
	public int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
