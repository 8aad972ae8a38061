/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 * The content for e-mail.
 */
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
