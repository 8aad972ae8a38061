/*
 * Wraps a response as plain text: setData stores its string form and isOK reports whether any text
 * is held.
 */
package cn.com.do1.dqdp.android.data;

import android.os.Parcel;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.control.ResultType;

public class TextParser extends BaseParser implements IDataParser {

	String rspText;
	
	public TextParser(Parcel source){
		super(source);
		// Must read in the same order writeToParcel writes: base fields, then the text.
		rspText=source.readString();
	}
	
	public TextParser() {
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		out.writeString(rspText);
	}

	@Override
	public void setData(Object respObject) {
		if (respObject != null) {
			this.rspText = respObject.toString();
		}
	}

	@Override
	public boolean isOK() throws Exception {
		return !AssertUtil.isEmpty(this.rspText);
	}

	@Override
	public <T> T getAvalibelData() throws Exception {
		// The cast is unchecked, so callers must expect a String.
		return (T) this.rspText;
	}

	@Override
	public String getErrorMsg() {
		return "未能获取到返回数据";
	}

	@Override
	public ResultType getDataType() {
		return ResultType.CONTENT;
	}

}
