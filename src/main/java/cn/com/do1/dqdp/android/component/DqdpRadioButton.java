/*
 * Shows a radio button whose value is its layout "key" attribute, reported only while checked.
 * setValue replaces that key, the multi-value methods do nothing, and a BaseComponent built from
 * the same constructor arguments carries the shared component attributes.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DqdpRadioButton extends RadioButton implements IDqdpComponent {
	private BaseComponent baseComponent;
	/**
	 * Read from the unnamespaced "key" attribute; stays null with the context-only constructor.
	 */
	String key;

	public DqdpRadioButton(Context context) {
		super(context);
		baseComponent = new BaseComponent(context);
	}

	public DqdpRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseComponent = new BaseComponent(context, attrs);
		
		//value的值通过对key做判断来取
		key = attrs.getAttributeValue(null, "key");
	}

	public DqdpRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseComponent = new BaseComponent(context, attrs, defStyle);

		//value的值通过对key做判断来取
		key = attrs.getAttributeValue(null, "key");
	}

	@Override
	public String getValue() {
		// With key "male", a checked button returns "male" and an unchecked one returns "".
		return this.isChecked() ? key : "";
	}

	@Override
	public String[] getValues() {
		return new String[] {};
	}

	@Override
	public void setValue(String value) {
		// Changes the reported key, not the checked state.
		key = value;
	}

	@Override
	public void addValue(String value) {
		// do nothing
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}
}
