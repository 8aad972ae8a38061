/*
 * Holds one list row's image view and text view, each marked with an empty-path ResultMap; its
 * layout ID is 0.
 */
package cn.com.do1.dqdp.android.component.dqdp;

import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.ResultMap;

public class DictItemHolder implements IlistItem {
	@ResultMap(namePath="")
	ImageView key;
	@ResultMap(namePath="")
	TextView text;

	public int getItemLayoutID() {
		return 0;
	}

}
