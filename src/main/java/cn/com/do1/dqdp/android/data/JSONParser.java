package cn.com.do1.dqdp.android.data;

import android.os.Parcel;

import cn.com.do1.dqdp.android.control.ResultType;

import org.json.JSONObject;

/**
 * 仅解析JSONOBJECT
 */

public class JSONParser extends BaseParser implements IDataParser {

	private JSONObject jsonObject;
	
	public JSONParser(Parcel source){
		super(source);
		jsonObject =(JSONObject)source.readValue(JSONObject.class.getClassLoader());
	}
	
	public JSONParser() {
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		out.writeValue(jsonObject);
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
