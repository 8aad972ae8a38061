/*
 * Stand-in for the android-vcard library's a_vcard.android.util.Log (not served by any registry):
 * hands on to android.util.Log.
 */
package a_vcard.android.util;

public class Log {

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
