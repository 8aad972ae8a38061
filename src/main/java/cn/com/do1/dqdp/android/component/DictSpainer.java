/*
 * Spinner that loads dictionary entries over HTTP and keeps the key of the chosen entry as its
 * value. setDictSource binds the dictionary type into the data source and runs a silent request.
 * Its JSON bundler turns the response into DictItems and passes them to setListData, which
 * installs an adapter and reapplies any value set earlier. bindActivity must run first, since the
 * activity is the adapter context and is cast to DataReqActivity for the request.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.com.do1.dqdp.android.component.dqdp.DictItem;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.control.DataReqActivity;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;
import cn.com.do1.dqdp.android.data.JSONBundler;
import cn.com.do1.dqdp.android.data.dqdp.DqdpDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictSpainer extends Spinner implements IDqdpComponent, AdapterView.OnItemSelectedListener {

	private BaseComponent baseComponent;
	private BaseActivity activity;
	private ArrayAdapter<DictItem> adapter;

	/**
	 * One-slot holder for the selected key. A value set before the list arrives waits here until
	 * setListData applies it.
	 */
	private String[] selected = new String[1];

	/**
	 * Never changed in this class, so selections go through setValue and never through the empty
	 * addValue.
	 */
	private boolean isSingle = true;

	public DictSpainer(Context context) {
		super(context);
		baseComponent = new BaseComponent(context);
	}

	public DictSpainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseComponent = new BaseComponent(context, attrs);
	}

	public DictSpainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseComponent = new BaseComponent(context, attrs, defStyle);
	}

	@Override
	public String getValue() {
		return selected != null ? selected[0] : null;
	}

	@Override
	public String[] getValues() {
		return selected;
	}

	@Override
	public void setValue(String value) {
		// The key is stored even when no item matches it. If several items share the key, the last
		// match ends up selected.
		selected[0] = value;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).getKey().equals(value)) {
					setSelection(i);
				}
			}
		}
	}

	public void setDictSource(IDataSource ds, final String dictTypeName) {
		IDataBundler db = new JSONBundler("_dictdb", activity) {

			@Override
			public void setData(Object valueObject) {
				try {
					// Expects an array under the dictionary type name, each element mapping keys
					// to objects with a desc string. For example, {"t":[{"1":{"desc":"A"}}]}
					// yields one item with key 1. A JSON error is printed and the list is left
					// unchanged.
					JSONArray array = ((JSONObject) valueObject)
							.getJSONArray(dictTypeName);
					List<DictItem> ls = new ArrayList<DictItem>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject dict = (JSONObject) array.get(i);
						Iterator<?> keys = dict.keys();
						while (keys.hasNext()) {
							String key = keys.next().toString();
							DictItem item = new DictItem(key, dict
									.getJSONObject(key).getString("desc"));
							ls.add(item);
						}
					}
					setListData(ls);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// The type name is added to the request parameters before the request runs.
		ds.bindParam("searchValue['_dictType']", dictTypeName);

		IDataParser parser = new DqdpDataParser();
		((DataReqActivity) activity).runHttpReqSilent(ds, db, parser);
	}

	@Override
	public void addValue(String value) {
	}

	@Override
	public BaseComponent getDqdpAttrs() {
		return baseComponent;
	}

	public void setListData(List<DictItem> list) {
		adapter = new ArrayAdapter<DictItem>(this.activity,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		setOnItemSelectedListener(this);
		// Reapplies a value that was set before any adapter existed.
		if (selected[0] != null) {
			setValue(selected[0]);
		}
	}

	/**
	 * 事件
	 */

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (isSingle) {
			setValue(adapter.getItem(position).getKey());
		} else {
			addValue(adapter.getItem(position).getKey());
		}
		// Restores the visibility that onTouch sets to invisible.
		parent.setVisibility(View.VISIBLE);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Clearing the slot makes getValue return null.
		this.selected[0] = null;
		parent.setVisibility(View.VISIBLE);
	}

	public boolean onTouch(View v, MotionEvent event) {
		v.setVisibility(View.INVISIBLE);
		return false;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		v.setVisibility(View.VISIBLE);
	}

	public void bindActivity(BaseActivity context) {
		this.activity = context;
	}
}
