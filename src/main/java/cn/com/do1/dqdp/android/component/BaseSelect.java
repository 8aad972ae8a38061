/*
 * A Spinner that keeps its BaseListAdapter in a field as well as installing it. setDataAdpter does
 * both, and getDataAdpter returns null until setDataAdpter has been called.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import cn.com.do1.dqdp.android.data.BaseListAdapter;

public class BaseSelect extends Spinner {
	
	BaseListAdapter dataAdpter;

	public BaseSelect(Context context) {
		super(context);
		
	}
	
	public BaseSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public BaseAdapter getDataAdpter() {
		return dataAdpter;
	}

	public void setDataAdpter(BaseListAdapter dataAdpter) {
		this.dataAdpter = dataAdpter;
		this.setAdapter(this.dataAdpter);
	}

}
