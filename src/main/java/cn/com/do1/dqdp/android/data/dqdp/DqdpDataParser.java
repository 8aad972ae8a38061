/*
 * Holds a server response as a JSON object and reports whether the request succeeded, its payload
 * and its error text, falling back to a fixed network-error message when no response arrived. It
 * also passes through a Parcel: the parcel constructor reads the superclass fields, the JSON text,
 * then errorMsg, in exactly the order writeToParcel writes them.
 */
package cn.com.do1.dqdp.android.data.dqdp;

import android.os.Parcel;

import cn.com.do1.dqdp.android.control.ResultType;
import cn.com.do1.dqdp.android.data.BaseParser;
import cn.com.do1.dqdp.android.data.IDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DqdpDataParser extends BaseParser implements IDataParser {
	public JSONObject data;
	public String errorMsg;

	public DqdpDataParser(Parcel in) {
		super(in);
		String json = in.readString();
		try {
			// JSON text that cannot be parsed leaves data null, so isOK then returns false.
			data = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			data = null;
		}
		errorMsg = in.readString();
	}

	public DqdpDataParser() {
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(data == null ? null : data.toString());
		out.writeString(errorMsg);
	}

	@Override
	public void setData(Object data) {
		if (data != null) {
			this.data = (JSONObject) data;
		} else {
			errorMsg = "网络异常，未能正确返回数据";
		}
	}

	@Override
	public boolean isOK() throws Exception {
		return this.data != null && data.getInt("code") == 0;
	}

	@Override
	public <T> T getAvalibelData() throws Exception {
		return (T) (data != null ? data.getJSONObject("data") : null);
	}

	@Override
	public String getErrorMsg() {
		// When a response is present, desc is returned, which is empty if absent, and errorMsg is
		// ignored.
		return data != null ? data.optString("desc") : errorMsg;
	}

	@Override
	public ResultType getDataType() {
		return ResultType.JSON;
	}

}
