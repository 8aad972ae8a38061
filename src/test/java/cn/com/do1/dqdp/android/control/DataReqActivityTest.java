package cn.com.do1.dqdp.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.Idle;
import cn.com.do1.dqdp.android.LocalHttpServer;
import cn.com.do1.dqdp.android.common.DictUtil;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.ResultMap;
import cn.com.do1.dqdp.android.common.ViewHelper;
import cn.com.do1.dqdp.android.common.ViewID;
import cn.com.do1.dqdp.android.component.DateText;
import cn.com.do1.dqdp.android.component.DictSpainer;
import cn.com.do1.dqdp.android.component.DqdpTextView;
import cn.com.do1.dqdp.android.component.dqdp.DqdpDictSelect;
import cn.com.do1.dqdp.android.data.BaseListAdapter;
import cn.com.do1.dqdp.android.data.HttpDataSource;
import cn.com.do1.dqdp.android.data.TextBundler;
import cn.com.do1.dqdp.android.data.TextParser;

import com.do1.qiwei.R;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataReqActivityTest {

	/** 表单界面：提交按钮按dqdp_interface.xml中的userSave接口请求 */
	public static class FormActivity extends BaseListActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dqdp_form);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dqdp_submit)
				runHttpReq("userSave");
		}
	}

	public static class DictRow implements IlistItem {
		@ViewID(R.id.dqdp_item_name)
		@ResultMap(namePath = "name")
		TextView name;

		public int getItemLayoutID() {
			return R.layout.dqdp_list_item;
		}
	}

	private LocalHttpServer server;
	private FormActivity activity;

	@Before
	public void setUp() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = new LocalHttpServer();
		server.on("/dqdp/user/save", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) throws Exception {
				String name = URLDecoder.decode(body.replaceAll(".*name=([^&]*).*", "$1"), "UTF-8");
				if ("error".equals(name))
					return "{'code':1,'desc':'用户已存在'}";
				return new JSONObject().put("code", 0).put("data", new JSONObject().put("user", new JSONObject().put("name", name)));
			}
		});
		server.on("/dqdp/dict", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return "{'code':0,'data':{'dept':[{'d1':{'desc':'研发部'}},{'d2':{'desc':'市场部'}}]}}";
			}
		});
		InterfaceManager.initManager(RuntimeEnvironment.getApplication());
		InterfaceManager.getInterfaceById("userSave").put("target", server.url(""));
		InterfaceManager.getInterfaceById("userPhoto").put("target", server.url(""));
		activity = Robolectric.buildActivity(FormActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	private void fill(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void submitAndWait(final String path) throws Exception {
		final int before = server.hits(path);
		activity.findViewById(R.id.dqdp_submit).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.hits(path) > before && !loading.isShowing();
			}
		});
		shadowOf(activity.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** 数据管道：界面值按bindDS提交，DqdpDataParser取data，JSONBundler按bindDB写回组件；TextParser/TextBundler和ImageParser/ImageBundler同样写到界面 */
	@Test
	public void pipelineBindsResponseToViews() throws Exception {
		fill(R.id.dqdp_name, "张三丰的徒弟");
		fill(R.id.dqdp_mobile, "13800000001");
		submitAndWait("/dqdp/user/save");
		assertEquals("张三丰的......", ((TextView) activity.findViewById(R.id.dqdp_result)).getText().toString());

		server.on("/dqdp/hello", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return "hello " + ex.getRequestURI().getQuery();
			}
		});
		final TextView text = (TextView) activity.findViewById(R.id.dqdp_text);
		TextBundler bundler = new TextBundler("hello", activity);
		bundler.getBindMap().put("text", text);
		HttpDataSource ds = new HttpDataSource("hello", activity, server.url("/dqdp/hello"), HttpMethodType.GET);
		ds.bindParam("who", "world");
		activity.runHttpReqSilent(ds, bundler, new TextParser());
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		assertEquals("hello who=world", text.getText().toString());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] bytes = png.toByteArray();
		server.on("/dqdp/user/photo", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return bytes;
			}
		});
		final ImageView image = (ImageView) activity.findViewById(R.id.dqdp_image);
		activity.getDataBundlerById("userPhoto").bindSinglObject(image);
		activity.runHttpReq("userPhoto");
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
	}

	/** 校验不过不发请求；业务失败显示desc；HTTP错误显示服务异常 */
	@Test
	public void validationAndFailures() throws Exception {
		fill(R.id.dqdp_mobile, "13800000001");
		activity.findViewById(R.id.dqdp_submit).performClick();
		assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
		fill(R.id.dqdp_name, "张三");
		fill(R.id.dqdp_mobile, "123");
		activity.findViewById(R.id.dqdp_submit).performClick();
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.hits("/dqdp/user/save"));

		fill(R.id.dqdp_name, "error");
		fill(R.id.dqdp_mobile, "13800000001");
		submitAndWait("/dqdp/user/save");
		assertEquals("用户已存在", dialogMessage());

		server.on("/dqdp/down", 500, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return "";
			}
		});
		InterfaceManager.getInterfaceById("userSave").put("path", "/dqdp/down");
		try {
			activity = Robolectric.buildActivity(FormActivity.class).setup().get();
			fill(R.id.dqdp_name, "张三");
			fill(R.id.dqdp_mobile, "13800000001");
			submitAndWait("/dqdp/down");
			assertEquals("服务异常，请稍后重试，如果仍有问题请联系管理员", dialogMessage());
		} finally {
			InterfaceManager.getInterfaceById("userSave").put("path", "/dqdp/user/save");
		}
	}

	/** 表单组件：远程字典下拉、本地字典列表、字典选择框、日期选择、单选组，值一起提交 */
	@Test
	public void formComponentsAndDictionarySelects() throws Exception {
		activity.bindDictSource(R.id.dqdp_dept, server.url("/dqdp/dict"), "dept");
		final DictSpainer dept = (DictSpainer) activity.findViewById(R.id.dqdp_dept);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return dept.getAdapter() != null;
			}
		});
		assertTrue(server.lastBody.get("/dqdp/dict"), server.lastBody.get("/dqdp/dict").contains("_dictType%27%5D=dept"));
		assertEquals("市场部", dept.getAdapter().getItem(1).toString());
		dept.setSelection(1);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("d2", dept.getValue());

		BaseListAdapter adapter = new BaseListAdapter();
		adapter.setActivity(activity);
		adapter.bindItemClass(DictRow.class);
		adapter.setDataList(DictUtil.batchGenList("k1", "男", "k2", "女"));
		final int[] changed = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0]++;
			}
		});
		DqdpDictSelect select = (DqdpDictSelect) activity.findViewById(R.id.dqdp_dict_select);
		select.setDataAdpter(adapter);
		select.bindActivity(activity);
		select.startInit(new HttpDataSource("dict", activity, server.url("/dqdp/dict"), HttpMethodType.POST));
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return changed[0] > 0;
			}
		});
		assertEquals("女", ((TextView) adapter.getView(1, null, select)).getText().toString());

		DateText birthday = (DateText) activity.findViewById(R.id.dqdp_birthday);
		birthday.setActivity(activity);
		birthday.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("2024-01-05", birthday.getValue());

		activity.findViewById(R.id.dqdp_sex_f).performClick();
		fill(R.id.dqdp_name, "张三");
		fill(R.id.dqdp_mobile, "13800000001");
		submitAndWait("/dqdp/user/save");
		String body = URLDecoder.decode(server.lastBody.get("/dqdp/user/save"), "UTF-8");
		for (String param : new String[] { "name=张三", "mobile=13800000001", "birthday=2024-01-05", "sex=f", "dept=d2" })
			assertTrue(body, ("&" + body + "&").contains("&" + param + "&"));

		ViewHelper.setValue(R.id.dqdp_sex, "m", activity);
		assertEquals("m", ViewHelper.getValue(activity.findViewById(R.id.dqdp_sex), activity));
	}

	/** 代码中创建的组件和普通控件：ViewHelper按绑定值设置和读取单选框、复选框 */
	@Test
	public void viewHelperOnViewsBuiltInCode() {
		DqdpTextView text = new DqdpTextView(activity);
		ViewHelper.setValue(text, "代码中创建", activity);
		assertEquals("代码中创建", text.getValue());

		CheckBox box = new CheckBox(activity);
		box.setId(View.generateViewId());
		activity.bindValue(box.getId(), "1");
		ViewHelper.setValue(box, "1", activity);
		assertTrue(box.isChecked());
		ViewHelper.setValue(box, "0", activity);
		assertFalse(box.isChecked());
		assertEquals("1", ViewHelper.getValue(box, activity));
	}
}
