/*
 * A TextView that keeps a string value apart from its displayed text, so a label can be shown
 * while an ID is read back through the component interface.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DqdpValueText extends TextView implements IDqdpComponent {

	private BaseComponent baseComponent;

	/**
	 * This is separate from the text: getValue returns this field, while getValues returns the
	 * displayed text instead.
	 */
	public String value;

	public DqdpValueText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseComponent=new BaseComponent(context,attrs,defStyle);
	}

	public DqdpValueText(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseComponent=new BaseComponent(context,attrs);
	}

	public DqdpValueText(Context context) {
		super(context);
		baseComponent=new BaseComponent(context);
	}
	
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String[] getValues() {
		return new String[]{super.getText().toString()};
	}

	@Override
	public void setValue(String value) {
		this.value=value;
	}

	@Override
	public void addValue(String value) {
		// Replaces the held value rather than adding to it, the same as setValue.
		this.value=value;
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}


	/**
	 * 设置名称和ID
	 * @param tagName
	 * @param tagId
	 */
	public void setTextAndValue(String tagName, String tagId) {
		setText(tagName);
		setValue(tagId);
	}

	
}
