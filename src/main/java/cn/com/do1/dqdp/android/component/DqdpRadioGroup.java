/*
 * A radio group that reads and writes its selection through its DqdpRadioButton children, matching
 * on each button's value for reading and its key for writing. Other children are skipped.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class DqdpRadioGroup extends RadioGroup implements IDqdpComponent{
	private BaseComponent baseComponent;

	public DqdpRadioGroup(Context context) {
		super(context);
		baseComponent=new BaseComponent(context);
	}
	
	public DqdpRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseComponent=new BaseComponent(context,attrs);
	}

	@Override
	public String getValue() {
		// Returns at the first checked DqdpRadioButton in child order, or null when none is
		// checked or there are no such children.
		for (int i = 0,count=super.getChildCount(); i < count; i++) {
			View sub = super.getChildAt(i);
			if (sub instanceof DqdpRadioButton) {
				DqdpRadioButton rb = (DqdpRadioButton) sub;
				if(rb.isChecked()){
					return rb.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public String[] getValues() {
		// Always an empty array, never null.
		return new String[0];
	}

	@Override
	public void setValue(String value) {
		for (int i = 0,count=super.getChildCount(); i < count; i++) {
			View sub = super.getChildAt(i);
			if (sub instanceof DqdpRadioButton) {
				DqdpRadioButton rb = (DqdpRadioButton) sub;
				// A null value unchecks every DqdpRadioButton.
				if(value!=null && value.equals(rb.key)){
					rb.setChecked(true);
				}else{
					rb.setChecked(false);
				}
			}
		}
	}

	@Override
	public void addValue(String value) {
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}
	
	
}
