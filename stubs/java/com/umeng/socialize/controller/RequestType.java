/*
 * Stand-in for the Umeng share SDK (not served by any registry): a plain share panel that keeps what it was handed.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
