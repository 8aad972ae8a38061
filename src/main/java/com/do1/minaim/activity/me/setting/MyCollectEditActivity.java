/*
 * Lets the user retitle a saved favorite. The screen is filled from a model passed in the intent,
 * and confirming sends the new title with the favorite's name and id. On a successful reply the
 * model is updated and handed back to the caller with RETURN_OK. A progress overlay covers the
 * request.
 */
package com.do1.minaim.activity.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.do1.minaim.R;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.sdk.StickerConfig;

import java.util.HashMap;
import java.util.Map;

public class MyCollectEditActivity extends BaseActivity {
	/**
	 * Set from the launching intent in onCreate; read when filling the field, when sending, and
	 * when building the result.
	 */
	MyCollectModel myCollectModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StickerConfig.registerApp(MyCollectEditActivity.this, "YOUR_STICKER_APP_NAME",
				"YOUR_STICKER_APP_KEY");
		setContentView(R.layout.my_collect_edit);
		setHeadView(findViewById(R.id.id_include), R.drawable.btn_back, "",
				"编辑收藏", R.drawable.btn_contact_head2, "确定", this,
				this);
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(MyCollectDetailActivity.COLLECT_MODEL)) {
			myCollectModel = (MyCollectModel) getIntent().getSerializableExtra(
					MyCollectDetailActivity.COLLECT_MODEL);
		}

		aq.id(R.id.progressLayout).gone();
		aq.id(R.id.clear).clicked(this);

		initView();
	}

	void initView() {
		aq.id(R.id.editText).getEditText().setText(myCollectModel.getTargetTitle());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clear:
			aq.id(R.id.editText).text("");
			break;
		// The header's right control confirms; an empty field only shows a toast and sends
		// nothing.
		case R.id.rightImage:
			if (ValidUtil.isNullOrEmpty(aq.id(R.id.editText).getEditText()
					.getText().toString())) {
				ToastUtil.showLongMsg(v.getContext(), "您没有输入任何东西");
			} else {
				aq.id(R.id.progressLayout).visible();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("targetName", myCollectModel.getTargetName());
				dataMap.put("favId", myCollectModel.getFavId());
				dataMap.put("targetTitle", aq.id(R.id.editText).getEditText()
						.getText().toString());
				// The reply arrives later through response.
				send(ReceiviType.EDIT_CONTENT_FAVORITE, getCmdId(),
						BroadcastType.EditCollect, dataMap);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void response(int code, ResultObject des) {
		super.response(code, des);
		// Replies to other command types also pass through here, so only the edit-favorite reply
		// is handled.
		if (des.getCmdType().equals(ReceiviType.EDIT_CONTENT_FAVORITE)) {
			aq.id(R.id.progressLayout).gone();
			// On failure the overlay is hidden but the screen stays open for another try.
			if (des.isSuccess()) {
				ToastUtil.showLongMsg(MyCollectEditActivity.this,
						des.getDesc());
				Intent intent = new Intent();
				// The title is read again from the field when the reply arrives, not kept from the
				// send.
				myCollectModel.setTargetTitle(aq.id(R.id.editText)
						.getEditText().getText().toString());
				intent.putExtra(MyCollectDetailActivity.COLLECT_MODEL, myCollectModel);
				setResult(MyCollectDetailActivity.RETURN_OK, intent);
				this.finish();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the sticker registration in onCreate.
		StickerConfig.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
	}
}
