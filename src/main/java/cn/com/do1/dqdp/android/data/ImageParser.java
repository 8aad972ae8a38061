/*
 * Holds an image result as a Drawable and reports it as IMG data. Parcelling writes only a
 * BitmapDrawable's bitmap, so any other drawable, or none, comes back as null. A null passed to
 * setData keeps the previous image, and isOK, getAvalibelData and getErrorMsg all depend on
 * whether an image is held.
 */
package cn.com.do1.dqdp.android.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import cn.com.do1.dqdp.android.control.ResultType;

public class ImageParser extends BaseParser implements IDataParser {

	Drawable image;

	public ImageParser() {
	}

	public ImageParser(Parcel source) {
		super(source);
		Object value = source.readValue(Bitmap.class.getClassLoader());
		image = value instanceof Bitmap ? new BitmapDrawable((Bitmap) value) : null;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		out.writeValue(this.image instanceof BitmapDrawable ? ((BitmapDrawable) this.image).getBitmap() : null);
	}

	@Override
	public void setData(Object respObject) {
		if (respObject != null) {
			this.image = (Drawable) respObject;
		}
	}

	@Override
	public boolean isOK() throws Exception {
		return this.image != null;
	}

	@Override
	public <T> T getAvalibelData() throws Exception {
		return image != null ? (T) this.image : null;
	}

	@Override
	public String getErrorMsg() {
		return this.image != null ? "" : "网络加载速度慢，请稍后刷新";
	}

	@Override
	public ResultType getDataType() {
		return ResultType.IMG;
	}
}
