/*
 * Holds a JSON object result and reports it as JSON data, passing it through a parcel in string
 * form. A null or unparsable string restores a null object, which isOK reports as failure. setData
 * keeps the previous object on null and casts anything else to JSONObject. The error message is
 * the same fixed text in every case.
 */
package cn.com.do1.dqdp.android.data;

import android.os.Parcel;

import cn.com.do1.dqdp.android.control.ResultType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仅解析JSONOBJECT
 */

public class JSONParser extends BaseParser implements IDataParser {

	private JSONObject jsonObject;
	
	public JSONParser(Parcel source){
		super(source);
		String json = source.readString();
		try {
			jsonObject = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			jsonObject = null;
		}
	}
	
	public JSONParser() {
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		out.writeString(jsonObject == null ? null : jsonObject.toString());
	}
	
	@Override
	public void setData(Object respObject) {
		if (respObject != null) {
			jsonObject = (JSONObject) respObject;
		}
	}

	@Override
	public boolean isOK() throws Exception {
		return jsonObject != null;
	}

	@Override
	public <T> T getAvalibelData() throws Exception {
		return (T) jsonObject;
	}

	
	@Override
	public String getErrorMsg() {
		return "未正确获取到数据";
	}

	@Override
	public ResultType getDataType() {
		return ResultType.JSON;
	}
}
