/*
 * An EditText that exposes its text through the IDqdpComponent value methods. At construction its
 * dqdp attributes are parsed into a BaseComponent, which getDqdpAttrs returns.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DqdpEditText extends EditText implements IDqdpComponent {
	private BaseComponent baseComponent;
	
	
	public DqdpEditText(Context context) {
		super(context);
		baseComponent = new BaseComponent(context);
	}
	
	public DqdpEditText(Context context, AttributeSet attrs){
		super(context,attrs);
		baseComponent = new BaseComponent(context,attrs);
	}
	
	public DqdpEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseComponent = new BaseComponent(context,attrs,defStyle);
	}

	@Override
	public String getValue() {
		return super.getText().toString();
	}


	@Override
	public String[] getValues() {
		// Always a one-element array holding the current text.
		return new String[]{super.getText().toString()};
	}
	
	@Override
	public void setValue(String value) {
		super.setText(value);
	}
	
	
	/**
	 * Replaces the text just as setValue does, so nothing is appended.
	 */
	@Override
	public void addValue(String value) {
		super.setText(value);
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}

}
