/*
 * Binds view ids, id arrays, image views and adapters to named result elements in one concurrent
 * map, then pushes data back to the screen through those bindings. setData walks the map and acts
 * on each stored value's type. Single ids and id arrays go to the subclass's onDataChange with
 * each view's current value, and adapters are told to refresh. setViewValue writes one value into
 * every view bound under an entry. The bundler can be written to and rebuilt from a Parcel, and
 * both paths must keep the same field order.
 */
package cn.com.do1.dqdp.android.data;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.do1.dqdp.android.common.ViewHelper;
import cn.com.do1.dqdp.android.control.BaseActivity;
import cn.com.do1.dqdp.android.exception.ParamErrException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认存储器抽象类 BindMap是将界面元素ViewId或数据集合Adapter与结果对象中的字段进行绑定
 * setData方法是将数据写入到界面元素中，默认调用元素框架方法，若绑定Adapter，则做notifyDataChanged操作，若有特殊需求开发人员重写此方法即可
 * 
 */
public abstract class BaseDataBundler implements IDataBundler {

	/**
	 * Keyed by element name, so binding a name again replaces the earlier id, id array or adapter.
	 */
	private Map<String, Object> bindMap = new ConcurrentHashMap<String, Object>();
	private BaseActivity activity;
	private String id;

	@SuppressWarnings("unchecked")
	public BaseDataBundler(Parcel source) {
		super();
		// Reads activity, then map, then id, in the same order writeToParcel writes them; changing
		// one side alone misreads the parcel.
		this.activity = (BaseActivity) source.readValue(BaseActivity.class.getClassLoader());
		source.readMap(this.bindMap, ConcurrentHashMap.class.getClassLoader());
		this.id = source.readString();
	}

	public BaseDataBundler(String id, BaseActivity activity) {
		super();
		this.activity = activity;
		this.id = id;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeValue(activity);
		out.writeMap(bindMap);
		out.writeString(id);
	}

	public void bind(String dsEleName, int... RValue) {
		bindMap.put(dsEleName, RValue);
	}

	@Override
	public void bind(int RValue, String dsEleName) {
		bindMap.put(dsEleName, RValue);
	}

	/**
	 * 批量绑定结果。
	 * 
	 * @param RValue
	 * @param dsEleName
	 * @throws ParamErrException
	 */
	public void batchBind(int RValue[], String dsEleName[]) throws ParamErrException {
		// A length mismatch throws before any pair is bound; otherwise RValue[i] is bound to
		// dsEleName[i].
		if (RValue.length != dsEleName.length)
			throw new ParamErrException("");
		for (int i = 0; i < RValue.length; ++i) {
			bind(RValue[i], dsEleName[i]);
		}
	}

	@Override
	public void bindSinglObject(android.widget.ImageView imageView) {
		// The key comes from the current map size, e.g. with 3 entries the view is stored under
		// "singlObject3".
		this.bindMap.put("singlObject" + bindMap.size(), imageView);
	}

	public void bindAdapter(String elName, BaseAdapter adapter) {
		this.bindMap.put(elName, adapter);
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * @param activity
	 *            the activity to set
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public Object getValue(int RValue) {
		View view = activity.findViewById(RValue);
		return ViewHelper.getValue(view, activity);
	}

	/**
	 * @return the bindMap
	 */
	public Map<String, Object> getBindMap() {
		return bindMap;
	}

	/**
	 * 按界面元素ID设置值
	 * 
	 * @param RValue
	 * @param value
	 */
	public void setValue(int RValue, Object value) {
		View view = activity.findViewById(RValue);
		ViewHelper.setValue(view, value, activity);
	}

	/**
	 * 为界面元素设置值
	 * 
	 * @param view
	 * @param value
	 */
	public void setValue(View view, Object value) {
		ViewHelper.setValue(view, value, activity);

	}

	@Override
	public void setData(Object valueObject) {
		// valueObject is not read here; each view's value is taken from the screen. ImageView
		// entries match none of the three checks and are skipped.
		for (Map.Entry<String, Object> bind : getBindMap().entrySet()) {
			if (bind.getValue() instanceof Integer) {
				onDataChange((Integer) bind.getValue(), getValue((Integer) bind.getValue()));
			}
			if (bind.getValue() instanceof Adapter) {
				((BaseAdapter) bind.getValue()).notifyDataSetChanged();
			}
			if (bind.getValue().getClass().isArray()) {// 人工修改多值绑定需要同步变化的值
				for (int viewId : (int[]) bind.getValue()) {
					onDataChange(viewId, getValue(viewId));
				}
			}
		}
	}

	/**
	 * 需要对绑定的多个同步值进行处理
	 */
	protected void setViewValue(Map.Entry<String, Object> bind, Object valueObject) {
		// Null and array values are ignored; a single value is written to the one bound view, or
		// to each id of an int[] binding.
		if (valueObject != null && !valueObject.getClass().isArray()) {
			if (bind.getValue() instanceof Integer) {
				setValue((Integer) bind.getValue(), valueObject);
			}
			if (bind.getValue().getClass().isArray()) {// 人工修改多值绑定需要同步变化的值
				for (int viewId : (int[]) bind.getValue()) {
					setValue(viewId, valueObject);
				}
			}
		}
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public abstract void onDataChange(int viewId, Object value);

}
