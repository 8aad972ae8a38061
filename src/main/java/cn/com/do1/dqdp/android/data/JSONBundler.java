/*
 * Binds a JSONObject to views: each binding's key is looked up in the JSON via JSONHelper and the
 * result written to that binding's view; the object is then passed on to the base class.
 */
package cn.com.do1.dqdp.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.do1.dqdp.android.common.JSONHelper;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.control.ResultType;

import java.util.Map;

import org.json.JSONObject;

public class JSONBundler extends BaseDataBundler {

	/**
	 * Lets a Parcel rebuild a JSONBundler through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BaseDataBundler> CREATOR = new Parcelable.Creator<BaseDataBundler>() {
		public JSONBundler createFromParcel(Parcel in) {
			return new JSONBundler(in);
		}

		public JSONBundler[] newArray(int size) {
			return new JSONBundler[size];
		}
	};

	public JSONBundler(String id, BaseActivity owner) {
		super(id, owner);
	}

	public JSONBundler(Parcel in) {
		super(in);
	}

	@Override
	public void onDataChange(int RValue, Object value) {

	}

	public void setData(Object valueObject) {

		// Any input that is not a JSONObject fails here with a ClassCastException.
		JSONObject jsonValue = (JSONObject) valueObject;
		Object value;
		for(Map.Entry<String, Object> bind :super.getBindMap().entrySet()){
			value=JSONHelper.getValueByPath(bind.getKey(), jsonValue);
			super.setViewValue(bind,value);
		}
		super.setData(valueObject);
	}

	public ResultType getDataType() {
		return ResultType.JSON;
	}
}
