/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * The content for WeChat moments.
 */
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
}
