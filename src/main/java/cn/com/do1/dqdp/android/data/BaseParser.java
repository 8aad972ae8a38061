package cn.com.do1.dqdp.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 解析器基类，保存解析器的接口ID
 */
public abstract class BaseParser implements Parcelable {
	private String id;

	public BaseParser() {
	}

	public BaseParser(Parcel source) {
		id = source.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flag) {
		out.writeString(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
