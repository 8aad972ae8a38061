/*
 * Writes one value into every TextView among the bound views, ignoring binding keys; it can also
 * be rebuilt from a Parcel.
 */
package cn.com.do1.dqdp.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import cn.com.do1.dqdp.android.control.BaseActivity;

import java.util.Map;

public class TextBundler extends BaseDataBundler implements IDataBundler {

	/**
	 * Recreates a TextBundler from a Parcel by way of the base class constructor.
	 */
	public static final Parcelable.Creator<BaseDataBundler> CREATOR = new Parcelable.Creator<BaseDataBundler>() {
		public TextBundler createFromParcel(Parcel in) {
			return new TextBundler(in);
		}

		public TextBundler[] newArray(int size) {
			return new TextBundler[size];
		}
	};

	public TextBundler(String id, BaseActivity owner) {
		super(id, owner);
	}

	public TextBundler(Parcel in) {
		super(in);
	}

	@Override
	public void onDataChange(int RValue, Object value) {

	}

	@Override
	public void setData(Object valueObject) {
		for (Map.Entry<String, Object> bind : super.getBindMap().entrySet()) {
			// Bound values that are not TextViews are skipped.
			if (bind.getValue() instanceof TextView) {
				super.setValue((TextView) bind.getValue(), valueObject);
			}
		}
	}
}
