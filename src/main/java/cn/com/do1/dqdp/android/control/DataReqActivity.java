/*
 * Runs HTTP requests for subclass activities. Before each request it walks the child views and
 * registers their declared bindings on the data source and bundler. A ReqTask then fetches data in
 * the form the parser asks for. Results and failures are posted as Messages to the Handler created
 * with the activity, which calls the overridable callbacks onHttpOK, onHttpFaile and
 * onHttpCodeFaile; by default these show a dialog through msger. A loading message is shown before
 * the request and cancelled after it unless the task is silent.
 */
package cn.com.do1.dqdp.android.control;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.HttpResponseCodeException;
import cn.com.do1.dqdp.android.component.BaseComponent;
import cn.com.do1.dqdp.android.component.DefaultHttpMsgBox;
import cn.com.do1.dqdp.android.component.DictSpainer;
import cn.com.do1.dqdp.android.component.IDqdpComponent;
import cn.com.do1.dqdp.android.component.IMsgTiper;
import cn.com.do1.dqdp.android.component.dqdp.DictItem;
import cn.com.do1.dqdp.android.data.HttpDataSource;
import cn.com.do1.dqdp.android.data.IDataBundler;
import cn.com.do1.dqdp.android.data.IDataParser;
import cn.com.do1.dqdp.android.data.IDataSource;
import cn.com.do1.dqdp.android.exception.BaseException;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;

public abstract class DataReqActivity extends BaseActivity {
	/**
	 * Values for Message.what; MSG_HTTP_CODEFAIL is sent only when the request throws
	 * HttpResponseCodeException.
	 */
	private static final int MSG_HTTP_FAIL = 0;
	private static final int MSG_HTTP_CODEFAIL = 1;
	private static final int MSG_HTTP_OK = 2;

	/**
	 * Shows both the loading message and the error dialogs, so hiddenAnimal's cancel acts on
	 * whatever msger is currently showing.
	 */
	public IMsgTiper msger = new DefaultHttpMsgBox();

	private Handler baseHttpMsgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			// Put here by sendFaileMsg; either value may be null when the request was started with
			// a null bundler or parser.
			IDataBundler bundle = (IDataBundler) data.getParcelable("bundle");
			IDataParser parser = (IDataParser) data.getParcelable("parser");
			switch (msg.what) {
			case MSG_HTTP_OK:
				try {
					onHttpOK(bundle, parser);
				} catch (Exception e) {
					Log.e("dqdp", e.getMessage(), e);
				}
				break;
			case MSG_HTTP_FAIL:
				// FAIL arrives from caught exceptions, which set "desc", and from a parser that
				// reports not OK, which sets no "desc". The parser's own error message wins
				// whenever it has one, otherwise the method falls back to "desc".
				if (parser != null
						&& !AssertUtil.isEmpty(parser.getErrorMsg())) {
					onHttpFaile(bundle, parser);
				} else {
					onHttpFaile(data.getString("desc"));
				}
				break;
			case MSG_HTTP_CODEFAIL:
				onHttpCodeFaile(data.getString("code"), bundle, parser);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hook for subclasses; returning false makes doInBackground return null, so no message is
	 * posted and no callback runs.
	 */
	public boolean canRun(IDataSource ds) {
		return true;
	}

	public void onHttpOK(IDataBundler dataBundler, IDataParser dataParser)
			throws Exception {
		// With no bundler a successful result only shows a confirmation dialog; otherwise the
		// parsed data goes to the bundler.
		if (dataParser.isOK() && dataBundler == null)
			showErrMsg("操作结果", "操作成功", true);
		else
			dataBundler.setData(dataParser.getAvalibelData());
	}

	public void onHttpFaile(IDataBundler dataBundler, IDataParser dataParser) {
		showErrMsg("错误", dataParser.getErrorMsg(), true);
	}

	private void onHttpFaile(String desc) {
		showErrMsg("错误", desc, true);
	}

	public void showErrMsg(String title, String errorMsg, boolean showButton) {
		msger.showMsg(this, title, errorMsg, showButton);
	}

	private void onHttpException(Exception e) {
		Log.d("dqdp-android", e.getMessage(), e);
	}

	/**
	 * Gives the spinner an HttpDataSource with id "dsDict" that POSTs to url, along with the dict
	 * type to load.
	 */
	public void bindDictSource(int viewId, String url, String dictType) {
		DictSpainer spainer = (DictSpainer) this.findViewById(viewId);
		spainer.bindActivity(this);
		IDataSource ds = new HttpDataSource("dsDict", this, url,
				HttpMethodType.POST);
		spainer.setDictSource(ds, dictType);
	}

	public void bindDictList(int viewId, List<DictItem> list) {
		DictSpainer spainer = (DictSpainer) this.findViewById(viewId);
		spainer.bindActivity(this);
		spainer.setListData(list);
	}

	public void onHttpCodeFaile(String code, IDataBundler dataBundler,
			IDataParser dataParser) {
		showErrMsg("温馨提示", "服务异常，请稍后重试，如果仍有问题请联系管理员", true);
	}

	private void hiddenAnimal() {
		msger.cancel();
	}

	private void showAnimal() {
		showErrMsg("温馨提示", "正在加载,请稍后...", false);
	}

	/**
	 * Same as runHttpReq but with no loading message. When a step fails it runs _bind again before
	 * logging and showing a toast.
	 */
	public void runHttpReqSilent(IDataSource ds, IDataBundler bundler,
			IDataParser parser) {
		try {
			_bind(ds, bundler);
			ds.synParam();
			ReqTask task = new ReqTask(ds, bundler, parser);
			task.setSilent(true);
			task.execute("");
		} catch (BaseException ex) {
			_bind(ds, bundler);
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			_bind(ds, bundler);
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 执行http请求,执行前先把界面控件绑定到dataSource和bundler
	 */
	public void runHttpReq(IDataSource ds, IDataBundler bundler,
			IDataParser parser) {
		try {
			_bind(ds, bundler);
			// Runs after _bind, so the data source already holds every view binding registered for
			// this request.
			ds.synParam();
			ReqTask task = new ReqTask(ds, bundler, parser);
			// doInBackground ignores the argument; all inputs travel in the constructor.
			task.execute("");
		} catch (BaseException ex) {
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void runHttpReqSilent(String id) {
		try {
			runHttpReqSilent(InterfaceManager.getDataSourceById(id, this),
					InterfaceManager.getDataBundlerById(id, this),
					InterfaceManager.getDataParserById(id, this));
		} catch (BaseException ex) {
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Log.e("dqdp-android", ex.getMessage(), ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void runHttpReq(String id) {
		// Unlike runHttpReqSilent(String), this method does not catch exceptions from the id
		// lookups.
		runHttpReq(getDataSourceById(id), getDataBundlerById(id),
				getDataParserById(id));
	}

	/**
	 * Needs a data source, or nothing is bound; the bundler is optional. Only views that implement
	 * IDqdpComponent and have attributes take part.
	 */
	protected void _bind(IDataSource ds, IDataBundler db) {
		if (ds == null)
			return;
		List<View> listView = getAllChildViews(); // 得到所有view控件
		if (listView == null)
			return;
		for (View v : listView) {
			if (v instanceof IDqdpComponent) {
				IDqdpComponent dqdpView = (IDqdpComponent) v;
				BaseComponent dqdpAttrs = dqdpView.getDqdpAttrs();
				if (dqdpAttrs != null) {
					_bindDsParam(ds, v, dqdpAttrs);
					if (db != null) {
						_bindDbView(db, v, dqdpAttrs);
					}
				}
			}
		}
	}

	private void _bindDbView(IDataBundler db, View v, BaseComponent dqdpAttrs) {
		List<BaseComponent.ParamBind> dbs = dqdpAttrs.getBindDB();
		if (dbs != null) {
			for (BaseComponent.ParamBind dbId : dbs) {
				// A view may declare bindings to several names; only entries whose name equals
				// this bundler's id are registered.
				if (dbId.getDsName().equals(db.getId())) {
					db.bind(v.getId(), dbId.getParamName());
				}
			}
		}
	}

	private void _bindDsParam(IDataSource ds, View v, BaseComponent dqdpAttrs) {
		List<BaseComponent.ParamBind> dss = dqdpAttrs.getBindDS();
		if (dss != null) {
			for (BaseComponent.ParamBind dsId : dss) {
				// Passes the view's null rule, format and display name along with its id, so the
				// data source can check the value against them.
				if (dsId.getDsName().equals(ds.getId())) {
					ds.bindParam(dsId.getParamName(), v.getId(),
							dqdpAttrs.isAllowNull(),
							dqdpAttrs.getValidFormat(),
							dqdpAttrs.getShowName());
				}
			}
		}
	}

	class ReqTask extends AsyncTask<Object, Object, Object> {
		IDataSource dataSource = null;
		IDataBundler dataBundler = null;
		IDataParser dataParser = null;

		private boolean silent = false;
		private boolean failed = false;

		public ReqTask(Object... param) throws BaseException {
			// Arguments are positional: data source, bundler, parser. Extra arguments are ignored.
			if (param.length < 3) {
				throw new BaseException("参数过少");
			}
			dataSource = (IDataSource) param[0];
			dataBundler = (IDataBundler) param[1];
			dataParser = (IDataParser) param[2];
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!silent)
				showAnimal();
		}

		@Override
		protected Object doInBackground(Object... doParam) {
			try {
				if (canRun(dataSource)) {
					// The parser's data type selects the getter; a type not listed here falls
					// through to return null.
					switch (dataParser.getDataType()) {
					case JSON:
						return dataSource.getJsonData();
					case XML:
						return dataSource.getXmlData();
					case CONTENT:
						return dataSource.getDataContext();
					case IMG:
						return dataSource.getImage();
					}
				}
			} catch (HttpResponseCodeException e) {
				// Every failure path first sets failed and cancels the loading message, then posts
				// a message and returns null, so onPostExecute does nothing more.
				logConnFailEvent(e);
				sendFaileMsg(MSG_HTTP_CODEFAIL, e, dataBundler, dataParser);
			} catch (HttpHostConnectException e) {
				logConnFailEvent(e);
				// The caught exception is replaced, so "desc" carries the fixed no-connection text
				// instead of the library's message.
				BaseException exception = new BaseException("网络无连接");
				sendFaileMsg(MSG_HTTP_FAIL, exception, dataBundler, dataParser);
			} catch (SocketTimeoutException e) {
				logConnFailEvent(e);
				SocketTimeoutException exception = new SocketTimeoutException(
						"网络连接超时");
				sendFaileMsg(MSG_HTTP_FAIL, exception, dataBundler, dataParser);
			} catch (Exception e) {
				logConnFailEvent(e);
				sendFaileMsg(MSG_HTTP_FAIL, e, dataBundler, dataParser);
			}
			return null;
		}

		private void logConnFailEvent(Throwable e) {
			// Tells onPostExecute the loading message was already cancelled here.
			failed = true;
			if (!silent)
				hiddenAnimal();
			Log.e("dqdp-android", e.getMessage(), e);
		}

		private void sendFaileMsg(int msgCode, Throwable ex,
				IDataBundler dataBundler, IDataParser dataParser) {
			Message msg = new Message();
			msg.what = msgCode;
			Bundle data = new Bundle();
			// Result messages pass null, so "desc" and "code" are then absent and the handler
			// reads null for them.
			if (ex != null) {
				data.putString("desc", ex.getMessage());
				if (ex instanceof HttpResponseCodeException) {
					data.putString("code",
							((HttpResponseCodeException) ex).getCode());
				}
			}
			data.putParcelable("bundle", dataBundler);
			data.putParcelable("parser", dataParser);
			msg.setData(data);
			baseHttpMsgHandle.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object respObject) {
			try {
				// Cancels the loading message on the paths where logConnFailEvent did not.
				if (!silent && !failed) {
					hiddenAnimal();
				}

				// A null response, from a failure or a false canRun, skips parsing because the
				// failure message was already posted.
				if (respObject != null) {
					// The parser receives the raw response before isOK decides between OK and
					// FAIL. The callbacks run later, when the handler processes the posted
					// message.
					dataParser.setData(respObject);
					if (dataParser.isOK()) {
						sendFaileMsg(MSG_HTTP_OK, null, dataBundler,
								dataParser);
					} else {
						sendFaileMsg(MSG_HTTP_FAIL, null, dataBundler,
								dataParser);
					}
				}
			} catch (Exception e) {
				onHttpException(e);
			}
		}

		/**
		 * Must be called before execute, because onPreExecute reads the flag to decide whether to
		 * show the loading message.
		 */
		public void setSilent(boolean silent) {
			this.silent = silent;
		}
	}

}
