/*
 * Adapts a list of rows to list-view cells by reflection. A holder class bound with bindItemClass
 * is created for each new cell, and its ViewID-annotated fields are filled from the inflated
 * layout. On every getView its ResultMap-annotated fields receive values read from the row, either
 * by array index or by a dotted path through a bean or JSONObject. Rows arrive through setDataList
 * or setPager, which either replace the list or, in append mode, add pages according to pageIndex.
 * The owning activity must be set before cells are drawn, since it supplies the inflater context,
 * image loading and the defaultChoose callback.
 */
package cn.com.do1.dqdp.android.data;

import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.DefaultPhoto;
import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.JSONHelper;
import cn.com.do1.dqdp.android.common.MapSize;
import cn.com.do1.dqdp.android.common.Pager;
import cn.com.do1.dqdp.android.common.ResultMap;
import cn.com.do1.dqdp.android.common.ViewHelper;
import cn.com.do1.dqdp.android.common.ViewID;
import cn.com.do1.dqdp.android.control.BaseListActivity;
import cn.com.do1.dqdp.android.exception.BaseException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseListAdapter extends BaseAdapter {

	private BaseListActivity activity;

	// 数据源
	private List dataList;
	private SparseArray<View> viewItemCache;

	// 单元格要使用的holder
	private Class<? extends IlistItem> viewHolderClass;
	// 比较
	private IComparetor comparetor;

	/**
	 * When true, setDataList adds incoming rows to the current list instead of replacing it.
	 */
	private boolean isAppend = false;
	private Pager pager;
	/**
	 * Starts at 1. In append mode, a value below 2 makes the next setDataList clear the list
	 * first, so the first page replaces and later pages accumulate.
	 */
	private int pageIndex = 1;
	private String pageName;
	private int positionStart;

	public void updateData() {

	}

	public BaseListAdapter() {
		viewItemCache = new SparseArray<View>(20);
	}

	/**
	 * A list never set counts as empty, so no rows are drawn.
	 */
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public BaseListActivity getActivity() {
		return activity;
	}

	public List getDataList() {
		return dataList;
	}

	public void clearDataList() {
		dataList.clear();
		this.notifyDataSetChanged();
	}

	public void setDataList(List dataList) {

		// Replace mode keeps the caller's list object itself, so later changes to that list show
		// in the adapter.
		if (!isAppend) {
			viewItemCache.clear();
			this.dataList = dataList;
		} else {
			// Append mode copies rows into a list the adapter creates. Example: at pageIndex 1, 10
			// rows give 10; after addPage, another 10 rows give 20.
			if (this.dataList == null) {
				this.dataList = new ArrayList(dataList.size());
			}
			if (pageIndex < 2) {
				this.dataList.clear();
			}
			this.dataList.addAll(dataList);
		}

		this.notifyDataSetChanged();
	}

	public void addData(List data) {

	}

	public void setComparetor(IComparetor comparetor) {
		this.comparetor = comparetor;
	}

	/**
	 * 比较两个对象,默认调用equals(),如果comparetor不为空则调用接口
	 * 
	 * @param data1
	 * @param data2
	 * @return
	 */
	public boolean compare(Object data1, Object data2) {

		// A custom comparator, when set, replaces equals in deciding whether two rows are the
		// same.
		if (this.comparetor != null) {
			return comparetor.compare(data1, data2);
		}

		return data1.equals(data2);
	}

	public boolean isAppend() {
		return isAppend;
	}

	public void setAppend(boolean isAppend) {
		this.isAppend = isAppend;
	}

	public void setActivity(BaseListActivity activity) {
		this.activity = activity;
	}

	public Object getItem(int position) {
		return getDataList().get(position);
	}

	public long getItemId(int position) {
		// The id is the row position itself.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vCell = convertView; // cell view
		IlistItem itemHolder;
		List datas = getDataList();

		try {
			// A new cell creates a holder from the bound class and inflates its layout without
			// attaching it to the parent. It binds the annotated views once and stores the holder
			// in the tag for reuse.
			if (convertView == null) {
				itemHolder = viewHolderClass.newInstance();
				vCell = LayoutInflater.from(activity).inflate(
						itemHolder.getItemLayoutID(), parent, false);
				fitViewFromLayout(vCell, itemHolder);
				vCell.setTag(itemHolder);
				Log.d("dqdp", "新建LIST中的CELL-------------------");
			} else {
				// A recycled cell already carries its holder, so views are not looked up again.
				itemHolder = (IlistItem) vCell.getTag();
				Log.d("dqdp", "重用LIST中的CELL-------------------");
			}

			this.setValuesInHolder(datas, itemHolder, position);
			// The activity's defaultChoose receives the cell after it has been filled, together
			// with the row object.
			activity.defaultChoose(vCell, datas.get(position));
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vCell;
	}

	/**
	 * 将相应的值赋给BIND值的IlistItem
	 * 
	 * @param datas
	 * @param itemView
	 * @param position
	 * @throws Exception
	 * @throws BaseException
	 */
	protected void setValuesInHolder(List<Object> datas, IlistItem itemView,
			int position) throws Exception, BaseException {

		Object valueObj = datas.get(position);
		Field[] fArray = itemView.getClass().getDeclaredFields();

		Object value = null;
		int imgLoadWidth = 0, imgLoadHeight = 0;
		for (Field f : fArray) {
			f.setAccessible(true);
			// Only fields carrying ResultMap are bound; every other holder field is skipped.
			if (f.getAnnotation(ResultMap.class) == null) {
				continue;
			}

			// Array rows are read by the annotation's index, any other row by its namePath.
			if (valueObj.getClass().isArray()) {
				value = ((Object[]) valueObj)[f.getAnnotation(ResultMap.class)
						.index()];
			} else {
				value = getValueByFieldPath(valueObj, f.getAnnotation(
						ResultMap.class).namePath());
			}
			// For an image field, a declared default photo is shown first, replacing whatever a
			// reused cell showed. With an empty value, the image is cleared only when there is no
			// default, and binding stops for this field.
			if (f.get(itemView) instanceof ImageView) {
				DefaultPhoto dp = f.getAnnotation(DefaultPhoto.class);
				((ImageView) f.get(itemView)).destroyDrawingCache();

				if (dp != null) {
					((ImageView) f.get(itemView)).setImageDrawable(activity
							.getResources().getDrawable(dp.resId()));
				}

				if (AssertUtil.isEmpty(value)) {
					if (dp == null) {
						((ImageView) f.get(itemView)).setImageDrawable(null);
					}
					continue;
				}
			}

			// 处理图片尺寸
			MapSize ms = f.getAnnotation(MapSize.class);
			// MapSize sets the requested load size. The private overload substitutes 150 for any
			// side not above zero, e.g. width 80 and height 0 load at 80 by 150.
			if (ms != null) {
				imgLoadWidth = ms.width();
				imgLoadHeight = ms.height();
			}
			this.setValuesInHolder((View) f.get(itemView), value,
					imgLoadWidth, imgLoadHeight);
		}
	}

	private void setValuesInHolder(View view, Object value, int width, int height)
			throws Exception {

		if (view instanceof ImageView) {
			// 处理图片
			if (!"".equals(value.toString())) {
				activity.bindImgUrl((ImageView) view, value.toString(),
						width > 0 ? width : 150, height > 0 ? height : 150);
			}

		} else {
			ViewHelper.setValue(view, value, activity);
		}

	}

	private Object getValueByFieldPath(Object tempBean, String bindPath)
			throws BaseException, IllegalAccessException {

		// A null row yields null.
		if (tempBean == null) {
			return null;
		}

		String[] fieldPathArray = bindPath.split("\\.");
		// A JSONObject row is resolved by JSONHelper with the whole dotted path.
		if (tempBean instanceof JSONObject) {
			return JSONHelper.getValueByPath(bindPath, (JSONObject) tempBean);
		}

		// 按路径逐级读取字段值
		for (String fieldName : fieldPathArray) {
			// Each segment reads a declared field of the current object: the path user.name reads
			// field user, then field name of that value. Only fields declared on the object's own
			// class are found, and a missing one becomes a BaseException naming the class and
			// field.
			try {
				Field tf = tempBean.getClass().getDeclaredField(fieldName);
				tf.setAccessible(true);

				tempBean = tf.get(tempBean);
			} catch (NoSuchFieldException e) {
				throw new BaseException(tempBean.getClass().getName() + "中没有名为"
						+ fieldName + "的字段");
			} catch (IllegalAccessException e) {
				throw e;
			}
		}

		return tempBean;
	}

	/**
	 * 将单元格布局中的View绑定到holder带ViewID注解的属性。
	 * 
	 * @param layout
	 * @param holderBind
	 * @throws IllegalAccessException
	 */
	private void fitViewFromLayout(View layout, IlistItem holderBind)
			throws IllegalAccessException {
		// Runs once per new cell; each ViewID field gets the view found by that id in the cell
		// layout.
		Field[] fArray = holderBind.getClass().getDeclaredFields();
		for (Field f : fArray) {
			f.setAccessible(true);

			// 处理绑定View.获取ViewID的。
			ViewID vID = f.getAnnotation(ViewID.class);

			if (vID != null) {
				f.set(holderBind, layout.findViewById(vID.value()));
			}
		}
	}

	/**
	 * 绑定当前类型到元素单元格
	 * 
	 * @param clsBindChild
	 */
	public void bindItemClass(Class<? extends IlistItem> clsBindChild) {
		this.viewHolderClass = clsBindChild;
	}

	public void setPager(Pager data) {
		// The page rows are handed to the list before being cleared from the pager, so the stored
		// pager no longer holds them.
		this.setDataList(data.getPageData());
		data.setPageData(null);

		pager = data;
	}

	public Pager getPager() {
		return pager;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageName() {
		return pageName;
	}

	public void addPage() {
		// Moving pageIndex to 2 or more makes append-mode setDataList add rows instead of clearing
		// first.
		pageIndex++;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPositionStart(int positionStart) {
		this.positionStart = positionStart;
	}

	public int getPositionStart() {
		return positionStart;
	}

}
