/*
 * Stand-in for the android-vcard library's a_vcard.android.text.TextUtils (not served by any registry):
 * hands on to android.text.TextUtils.
 */
package a_vcard.android.text;

public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return android.text.TextUtils.isEmpty(str);
	}
}
