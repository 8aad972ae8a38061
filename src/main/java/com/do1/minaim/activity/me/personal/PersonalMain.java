/*
 * Builds the user's "Me" screen: a header with name, phone number and avatar refreshed on every
 * resume, four fixed rows that open other screens, and a list of web links drawn from a server
 * response. refreshPostJson posts a request tagged with callback code 2. onExecuteSuccess stores
 * the response in dataMap and renders it with showJrjc for code 1 or showXyj for code 2 into
 * addLayout, then caches the raw JSON for the user. Both render methods parse the JSON array under
 * the "content" key of dataMap, so dataMap must be filled before either runs.
 */
package com.do1.minaim.activity.me.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.me.setting.MyCollectActivity;
import com.do1.minaim.activity.me.setting.SettingMainActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.PublicCache;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalMain extends BaseActivity {
	private Context context;
	/**
	 * Holds the rows built from the server response; it is set in initItems, so the render methods
	 * need initItems to have run first.
	 */
	private LinearLayout addLayout;
	/**
	 * The last successful response map; its "content" entry is the JSON array that showJrjc and
	 * showXyj parse.
	 */
	protected Map<String, Object> dataMap = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_main);
		context = this;
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "","我的", 0, "", null, null);
		// initItems has to run here, before anything touches addLayout.
		initItems();
		fillData();
	}

	protected void fillData() {
	}

	/**
	 * The answer comes back through onExecuteSuccess with code 2, so it is drawn as an image-link
	 * list by showXyj; the URL is built from the current user's id.
	 */
	protected void refreshPostJson() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		asyncPostJson(2, Constants.getXyhUrl(getString(R.string.my_xyh, uservo.userId), this),paramMap);
	}

	/**
	 * Renders grouped text links: each content element is a group whose "model" field is itself a
	 * JSON array of items with title, showName and url. Each group becomes one personal_item0
	 * container; the first group uses personal_item1 rows and later groups use personal_item2. For
	 * example, two groups of three items give two containers of three rows each, with the divider
	 * hidden on each third row.
	 */
	public void showJrjc() {
		// Clears earlier rows so a repeat call replaces the list rather than appending to it.
		if (addLayout != null && addLayout.getChildCount() > 0) {
			addLayout.removeAllViews();
		}
		String json = dataMap.get("content").toString();
		final List<Map<String, Object>> listMap = JsonUtil.jsonArray2List(json);
		for (int i = 0; i < listMap.size(); i++) {
			final View vmodel = View.inflate(context, R.layout.personal_item0,null);
			LinearLayout itemLayout = (LinearLayout) vmodel.findViewById(R.id.itemLayout);
			final List<Map<String, Object>> modelList = JsonUtil.jsonArray2List(listMap.get(i).get("model").toString());
			for (int j = 0; j < modelList.size(); j++) {
				// Copied into a final so each click listener opens the item of its own row, not
				// the loop's last value.
				final int pos = j;
				final View v = View.inflate(context, i == 0 ? R.layout.personal_item1: R.layout.personal_item2, null);
				TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(modelList.get(j).get("title").toString());
				TextView showName = (TextView) v.findViewById(R.id.showName);
				showName.setText(modelList.get(j).get("showName").toString());
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url=modelList.get(pos).get("url").toString();
						// A row with an empty url is still shown but does nothing on tap;
						// otherwise its url and title go to the web view screen.
						if(!ValidUtil.isNullOrEmpty(url))
						{
							Intent intent = new Intent(context,WapViewProActivity.class);
							intent.putExtra("url", modelList.get(pos).get("url").toString());
							intent.putExtra("title", modelList.get(pos).get("title").toString());
							startActivity(intent);
						}
					}
				});
				// The last row of each group drops its divider line.
				if (j == modelList.size() - 1)
					v.findViewById(R.id.line).setVisibility(View.GONE);
				itemLayout.addView(v);
			}
			addLayout.addView(vmodel);
		}
	}

	/**
	 * Renders one container with an image row per content element, each showing showName, a
	 * thumbnail loaded asynchronously with logo_default as placeholder, and a tap that opens its
	 * url in the web view. Unlike showJrjc it does not clear addLayout itself and relies on
	 * onExecuteSuccess doing that first.
	 */
	public void showXyj() {
		String json = dataMap.get("content").toString();
		List<Map<String, Object>> listMap = JsonUtil.jsonArray2List(json);
		final View vmodel = View.inflate(context, R.layout.personal_item0, null);
		LinearLayout itemLayout = (LinearLayout) vmodel.findViewById(R.id.itemLayout);
		for (int i = 0; i < listMap.size(); i++) {
			// Read into finals once per row so each listener keeps its own url and title.
			final String url = listMap.get(i).get("url").toString();
			final String title = listMap.get(i).get("title").toString();
			String imgUrl = listMap.get(i).get("imgUrl").toString();
			final View v = View.inflate(context, R.layout.personal_item3, null);
			ImageView iv = (ImageView) v.findViewById(R.id.image);
			TextView showName = (TextView) v.findViewById(R.id.showName);
			showName.setText(listMap.get(i).get("showName").toString());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ValidUtil.isNullOrEmpty(url))
					{					
						Intent intent = new Intent(context,WapViewProActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				}
			});
			ImageViewTool.getAsyncImageBg(imgUrl, iv, R.drawable.logo_default,true,8,false);
			if (i == listMap.size() - 1)
				v.findViewById(R.id.line).setVisibility(View.GONE);
			itemLayout.addView(v);
		}
		addLayout.addView(vmodel);
	}

	@Override
	protected void onExecuteSuccess(int callBackCode, ResultObject result) {
		super.onExecuteSuccess(callBackCode, result);
		// Clears the list for both callback codes before the matching renderer rebuilds it.
		addLayout.removeAllViews();
		PublicCache pcache;
		if (callBackCode == 1) {
			dataMap = result.getDataMap();
			showJrjc();
			// The raw response is cached under the app id joined with the user id; both codes use
			// this same key, and nothing is cached when there is no user id.
			if(!ValidUtil.isNullOrEmpty(uservo.userId)){
				pcache = new PublicCache();
				pcache.targetId = SessionManager.appId + uservo.userId;
				pcache.content = JsonUtil.getJsonStr(result.getDataMap());
				Constants.dbManager.addPublic(pcache);
			}
		} else if (callBackCode == 2) {
			dataMap = result.getDataMap();
			showXyj();
			if(!ValidUtil.isNullOrEmpty(uservo.userId)){
				pcache = new PublicCache();
				pcache.targetId = SessionManager.appId + uservo.userId;
				pcache.content = JsonUtil.getJsonStr(result.getDataMap());
				Constants.dbManager.addPublic(pcache);
			}
		}
	}

	/**
	 * Finds the list container and routes taps on the setting, profile, card and collection rows
	 * to onClick.
	 */
	protected void initItems() {
		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		ListenerHelper.bindOnCLickListener(this, this, R.id.id_setting_row, R.id.id_layoutInfo, R.id.myinfoLayout, R.id.id_collect);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels - 50;
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			int lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				Log.i("TAG", "Touch:" + ea);
				switch (ea) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
	
					case MotionEvent.ACTION_MOVE:
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
	
						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;
	
						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}
						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - v.getHeight();
						}
	
						v.layout(left, top, right, bottom);
	
						Log.i("", "position：" + left + ", " + top + ", " + right + ", " + bottom);
	
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
				}
	
				return false;
			}
		};
	}

	/**
	 * Fills the name and phone number from the session user; onResume calls it so edits made on
	 * other screens show on return.
	 */
	public void updateUI() {
		((TextView) findViewById(R.id.id_name)).setText(uservo.personName);
		((TextView) findViewById(R.id.id_position)).setText("手机号:" + uservo.mobile);
	}

	protected void onResume() {
		super.onResume();
		// Re-registers this activity with the app-wide manager each time it resumes.
		Constants.mAppManager.removeActivity(this);
		Constants.mAppManager.addActivity(this);

		updateUI();
		// The avatar is reloaded on every resume from a URL built from the user id, with
		// logo_default as fallback.
		ImageViewTool.getAsyncImageBg(getUserLogoUrl(uservo.userId),aq.id(R.id.id_headPhoto).getImageView(), R.drawable.logo_default,
				PersonUtil.isNotNeedUpdateLogo, 0, false);
	}

	/**
	 * Handles the four rows bound in initItems; the profile row is opened by an action name, the
	 * others by class.
	 */
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.id_setting_row) {
			Intent intent = new Intent(v.getContext(), SettingMainActivity.class);
			startActivity(intent);
		} else if (i == R.id.id_layoutInfo) {
			Intent intent = new Intent(ActivityNames.personinfoActivity);
			startActivity(intent);
		} else if (i == R.id.myinfoLayout) {
			Intent intent = new Intent(v.getContext(), MyCardInfoActivity.class);
			startActivity(intent);
		} else if (i == R.id.id_collect) {
			Intent intent = new Intent(v.getContext(), MyCollectActivity.class);
			startActivity(intent);
		}
	}
}
