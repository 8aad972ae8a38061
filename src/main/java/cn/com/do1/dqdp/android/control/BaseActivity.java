/*
 * Base activity that gives its subclasses click wiring, per-view bound values and data access by
 * id. On creation it checks itself with InterfaceManager and registers the crash handler. Once
 * content is set, it walks the whole view tree and makes itself the click listener of every Button
 * and every clickable dqdp component, so all of those clicks reach onClick. Data sources, bundlers
 * and parsers are looked up by string id through InterfaceManager and cached in lazily created
 * maps. Lookup errors are shown as a toast and logged.
 */
package cn.com.do1.dqdp.android.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.do1.dqdp.android.common.ImageUtil;
import cn.com.do1.dqdp.android.common.ViewHelper;
import cn.com.do1.dqdp.android.component.IDqdpComponent;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;
import cn.com.do1.dqdp.android.data.IValueBindAble;
import cn.com.do1.dqdp.android.exception.BaseException;
import cn.com.do1.dqdp.android.exception.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <B>说　　明： 所有Activity的基类(完善中)</B><br/>
 * 
 * 简要描述: 本方法用于 :<br/>
 * 1.控件绑定事件<br/>
 * 2.根据资源ID获取资源内的值<br/>
 * 3.根据资源ID设置默认值<br/>
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, IValueBindAble {

	/**
	 * 所有继承自的方法，可从此key值中获取ds数据源
	 */
	private Map<String, IDataSource> _dsMap;
	/**
	 * Caches of bundlers and parsers keyed by id, like _dsMap, each created on its first lookup.
	 */
	private Map<String, IDataBundler> _dbMap;
	private Map<String, IDataParser> _dpMap;
	/**
	 * Values attached to view IDs by bindValue and read back by getBindValue; the initial capacity
	 * of 6 grows as needed.
	 */
	private SparseArray<Object> valueMap = new SparseArray<Object>(6);

	/**
	 * 创建时会创建异常收集器和加载框架组件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InterfaceManager.checkSelf(this);
		// 异常收集
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 发送以前没发送的报告(可选)
		crashHandler.sendPreviousReportsToServer();
	}

	/**
	 * findViewById returns null for an ID that is not in the current view hierarchy, so every ID
	 * passed here must exist there.
	 */
	public void bindOnclick(int viewID) {
		findViewById(viewID).setOnClickListener(this);
	}

	public void bindOnclick(int... args) {
		for (int i : args) {
			findViewById(i).setOnClickListener(this);
		}
	}

	/**
	 * Returns null when nothing was bound for the ID.
	 */
	public Object getBindValue(int viewID) {
		return valueMap.get(viewID);
	}

	/**
	 * 视图加载完后，给按钮和可点击的dqdp组件自动绑定点击事件
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The walk starts at the decor view, so it also covers views outside the content layout.
		List<View> views = getAllChildViews();
		for (View view : views) {
			// Buttons are tested first and then skip the component check, so a Button is always
			// wired, even if it is also a dqdp component that is not clickable.
			if (view instanceof Button) {
				view.setOnClickListener(this);
				continue;
			}
			if (view instanceof IDqdpComponent) {
				IDqdpComponent attri = (IDqdpComponent) view;
				if (attri.getDqdpAttrs().isClickAble()) {
					view.setOnClickListener(this);
				}
			}
		}
	}

	public void bindValue(int viewId, Object value) {
		valueMap.put(viewId, value);
	}

	/**
	 * Reads the view's value through ViewHelper, passing this activity along with the view.
	 */
	public Object getViewValue(int viewID) {
		View view = findViewById(viewID);
		return ViewHelper.getValue(view, this);
	}

	/**
	 * 把所有参数转换为字符型数组返回，方便调用API 接受传入的指针参数，组成数组
	 * 
	 * @param p
	 * @return
	 */
	public String[] createStrArry(String... p) {
		return p;
	}

	/**
	 * 把所有参数转换为整型数组返回，方便调用API 接受传入的指针参数，组成数组
	 * 
	 * @param p
	 * @return
	 */
	public int[] createIntArry(int... p) {
		return p;
	}

	/**
	 * 根据资源的ID获取值
	 * 
	 * @param viewID
	 * @return
	 */
	public Object getViewStringValue(int viewID) {
		return ViewHelper.getStringValue(viewID, this);
	}

	public void onTipClick() {
	}

	/**
	 * 必须实现的可以加事件的按钮
	 * 
	 * @param v
	 */
	public abstract void onClick(View v);

	/**
	 * 获的本布局中所有的子VIEW，包括非直属的
	 * 
	 * @return
	 */
	public List<View> getAllChildViews() {
		View view = this.getWindow().getDecorView();
		List<View> views = getAllChildViews(view);
		return views;
	}

	/**
	 * 递归：获取当前view的所有子孙view
	 * 
	 * @param view
	 * @return
	 */
	private List<View> getAllChildViews(View view) {
		// Depth-first: each child is added before its own descendants, and the starting view
		// itself is not included. For example, a root with children A (which holds A1) and B
		// yields [A, A1, B]. A view that is not a ViewGroup yields an empty list.
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild); // 把所得到的子全部放到一个集合中
				// 递归--获取孙子
				allchildren.addAll(getAllChildViews(viewchild));
			}
			return allchildren;
		}
		return allchildren;
	}

	public void bindImgUrl(final ImageView imageView, String imageUrl)
			throws Exception {
		// Defaults to 150 by 150 dp, which is converted to pixels when the image is scaled.
		this.bindImgUrl(imageView, imageUrl, 150, 150);
	}

	/**
	 * 绑定图片到Imageview
	 * 
	 * @param imageView
	 * @param imageUrl
	 * @throws Exception
	 */
	public void bindImgUrl(final ImageView imageView, String imageUrl,
			final int width, final int height) throws Exception {
		Log.d("dqdp-android", "bindImgUrl:" + imageUrl);
		final BaseActivity activity = this;
		// If loadDrawable returns a drawable, that drawable is scaled and set below; any drawable
		// passed to the callback later is scaled and set the same way.
		Drawable cachedImage = ImageUtil.loadDrawable(this, imageUrl,
				new ImageUtil.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) throws Exception {
						// A null drawable leaves the view's current image unchanged.
						if (imageDrawable != null) {
							imageDrawable = ImageUtil.zoomDrawable(
									imageDrawable,
									ImageUtil.dip2px((Context) activity, width),
									ImageUtil.dip2px((Context) activity, height));
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage != null) {
			cachedImage = ImageUtil.zoomDrawable(cachedImage,
					ImageUtil.dip2px(this, width), ImageUtil.dip2px(this,
							height));
			imageView.setImageDrawable(cachedImage);
		}
	}

	/**
	 * 通过ID获得DS
	 * 
	 * @param id
	 * @return
	 */
	public IDataSource getDataSourceById(String id) {
		IDataSource ds = null;
		try {
			// On a cache miss, the result from InterfaceManager is stored under the id before it
			// is returned.
			if (_dsMap == null)
				_dsMap = new HashMap<String, IDataSource>(3);
			ds = _dsMap.get(id);
			if (ds == null) {
				ds = InterfaceManager.getDataSourceById(id, this);
				_dsMap.put(id, ds);
			}
		} catch (BaseException e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		} catch (Exception e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		}
		return ds;
	}

	/**
	 * 通过ID获得
	 * 
	 * @param id
	 * @return
	 */
	public IDataBundler getDataBundlerById(String id) {
		IDataBundler db = null;
		try {
			if (_dbMap == null)
				_dbMap = new HashMap<String, IDataBundler>(3);
			db = _dbMap.get(id);
			if (db == null) {
				db = InterfaceManager.getDataBundlerById(id, this);
				// Only a non-null bundler is cached, so a null result is looked up again on the
				// next call.
				if (db != null) {
					_dbMap.put(id, db);
				}
			}
		} catch (BaseException e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		} catch (Exception e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		}
		return db;
	}

	public IDataParser getDataParserById(String id) {
		IDataParser db = null;
		try {
			if (_dpMap == null)
				_dpMap = new HashMap<String, IDataParser>(3);
			db = _dpMap.get(id);
			if (db == null) {
				db = InterfaceManager.getDataParserById(id, this);
				_dpMap.put(id, db);
			}
		} catch (BaseException e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		} catch (Exception e) {
			Toast.makeText(this, "获取数据源错误" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Log.e("dqdp-android", "获取数据源错误", e);
		}
		return db;
	}

	/**
	 * 启动Activity
	 * 
	 * @param cls
	 * @param paramNames
	 * @param params
	 */
	public void startActivity(Class<? extends Activity> cls,
			String[] paramNames, String[] params) {
		Intent it = new Intent(this, cls);
		// params must have at least as many entries as paramNames and is matched by position; any
		// extra params are ignored. For example, names {"id","type"} with values {"7","a"} put the
		// extras id=7 and type=a.
		if (paramNames != null) {
			int index = 0;
			for (String pName : paramNames) {
				it.putExtra(pName, params[index]);
				++index;
			}
		}
		startActivity(it);
	}

	/**
	 * 启动Activity
	 * 
	 * @param requestCode
	 *            请求编号
	 * @param cls
	 *            ActCls
	 * @param paramNames
	 *            参数Name
	 * @param params
	 *            参数Value
	 */
	public void startActivityForResult(int requestCode,
			Class<? extends Activity> cls, String[] paramNames, String[] params) {
		Intent it = new Intent(this, cls);
		// Extras are built the same way as in startActivity: names and values are paired by
		// position.
		if (paramNames != null) {
			int index = 0;
			for (String pName : paramNames) {
				it.putExtra(pName, params[index]);
				++index;
			}
		}
		startActivityForResult(it, requestCode);
	}

	public View getRootView() {
		// The first child of the android.R.id.content frame, which is the root of the layout
		// passed to setContentView.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}
}
