/*
 * A ViewGroup carrying a name and a BaseComponent built from the same constructor arguments, so
 * dqdp attributes on its XML tag are parsed at inflation.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class DataIO extends ViewGroup {
	private String name;
	private BaseComponent baseComponent;
	
	
	public DataIO(Context context) {
		super(context);
		baseComponent = new BaseComponent(context);
	}


	public DataIO(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseComponent = new BaseComponent(context, attrs);
	}

	public DataIO(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseComponent = new BaseComponent(context, attrs, defStyle);
	}
	
	/**
	 * Left empty, so this group never gives its child views a position or size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
