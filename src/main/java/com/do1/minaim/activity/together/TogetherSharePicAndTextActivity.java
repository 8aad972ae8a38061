/*
 * Screen for composing a picture-and-text share: a text box with stickers, a row of chosen
 * people's avatars, a photo grid and a location picker. Most clicks, from the layout and from a
 * bottom photo dialog, arrive in onClick, which starts the contact chooser, camera or gallery with
 * distinct request codes, and onActivityResult routes each answer back by its code. Chosen people
 * pass through the static Wechat.idlist into personList, and refreshPerson draws them, handing
 * each avatar to the Handler so its image loads asynchronously from the URL kept in the view's
 * tag. Opening the sticker panel hides the keyboard, and focusing the text box dismisses the
 * panel, so the two are never shown together.
 */
package com.do1.minaim.activity.together;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.activity.together.adapter.TogetherSharePicAdapter;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ThumbnailUtil;
import com.do1.minaim.parent.util.ViewUtil;
import com.norromex.show.sdk.StickerButton;
import com.norromex.show.sdk.StickerConfig;
import com.norromex.show.sdk.StickerEditText;
import com.norromex.show.sdk.StickerInputView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图文分享
 */
public class TogetherSharePicAndTextActivity extends BaseActivity {

	/**
	 * Intent extra key for the id this share belongs to; when the extra is absent, togetherId
	 * keeps its empty-string default.
	 */
	public static final String TOGETHER_ID="together_id";

	/**
	 * Request code for the contact chooser; the chooser's result code 20 is also accepted for it
	 * in onActivityResult.
	 */
	final int RETURN_PEOPLE_CODE = 100;//返回人员码
	/**
	 * Message "what" for the Handler, meaning "load the avatar of the ImageView in obj".
	 */
	final int RETUREN_OK = 1;

	final int CAMERA_WITH_DATA = 3021;// 调用照相机返回图片文件
	final int LOCAL_WITH_DATA = 3023;// 调用图库返回
	final int CORP_RESULT = 3024;

	/**
	 * View ids given to the photo dialog's buttons, so their clicks land in the matching onClick
	 * branches.
	 */
	final int ID_CAMEAL = 999001;
	final int ID_LOCAL = 999002;
	final int ID_CANCEL = 999003;

	TogetherSharePicAdapter sharePicadapter;

	ButtonDialog logoDialog;   //选择logo Dialog
	Button inputbutton;

	String togetherId = "";

	/**
	 * Each map must hold a non-null "userId", since refreshPerson calls toString on it.
	 */
	List<Map<String,Object>> personList = new ArrayList<Map<String,Object>>(); //发布人员集合
	
	protected StickerButton _btnEmo;
	protected StickerEditText _edit;
	protected StickerInputView _panel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs before setContentView, so the sticker widgets in the layout are
		// created after it.
		StickerConfig.registerApp(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
		setContentView(R.layout.together_share_pic_text);
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(TOGETHER_ID)){
			togetherId = getIntent().getStringExtra(TOGETHER_ID);
		}
		initView();
		setHeadView(aq.id(R.id.headLayout).getView(), R.drawable.btn_back,
				"", "图文分享", R.drawable.btn_green, "发布", this,
				this);
	}

	void initView(){
		// Wires the sticker button, panel and text box before any listeners are added to them.
		initEmojiInfo();
		ListenerHelper.bindOnCLickListener(this, this, R.id.clear,R.id.heart_layout,R.id.address_layout,R.id.add,R.id.inputbutton);
		_edit = (StickerEditText) aq.id(R.id.inputText).getView();
		inputbutton = aq.id(R.id.inputbutton).getButton();
		inputbutton.setOnClickListener(this);
		_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					goneHideLayout();
				}
			}
		});
		// Shows the clear button only while the trimmed text is non-empty; for example "  " counts
		// as empty and hides it.
		_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(_edit.getText().toString().trim().length() > 0){
					aq.id(R.id.clear).visible();
				}else{
					aq.id(R.id.clear).gone();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Because && binds tighter than ||, a request passes if it returned RESULT_OK, or if it
		// was the contact chooser returning code 20.
		if (resultCode == RESULT_OK || requestCode == RETURN_PEOPLE_CODE && resultCode == 20) {
			//相机
			switch (requestCode) {
				case CAMERA_WITH_DATA:
					Uri uri = data.getData();
					ThumbnailUtil.getImageThumbnailPath(this, getContentResolver(), uri.toString());
					break;
				// 图库返回
				case LOCAL_WITH_DATA:
					uri = data.getData();
					ThumbnailUtil.getImageThumbnailPath(this, getContentResolver(), uri.toString());
					break;
				case RETURN_PEOPLE_CODE:
					// Appends rather than replaces, so earlier picks stay; the shared static list
					// is then emptied so the next chooser run starts clean.
					personList.addAll(Wechat.idlist);
					Wechat.clear();
					refreshPerson();
					break;
			}

		}
	}


	@Override
	public void onClick(View v){
		super.onClick(v);
		//清空
		if(v.getId()==R.id.clear){
			aq.id(R.id.inputText).text("");
		}else if(v.getId() == R.id.heart_layout){ //选择人员
			// Empties the shared selection list and sets the skip flag before the chooser starts,
			// so its results come back through Wechat.idlist.
			Wechat.clear();
			Wechat.skipClearOnce = true;
			Intent i = new Intent(ActivityNames.ChooseContactActivity);
			i.putExtra("from", "1");
			startActivityForResult(i, RETURN_PEOPLE_CODE);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
		}else if(v.getId() == R.id.address_layout){ //选择地址
			startGetLocation();
		}else if (v.getId() == R.id.add){
			// Both buttons hide the soft keyboard first and then click the sticker button
			// programmatically to toggle the sticker panel.
			ViewUtil.hideInputMethod(this);
			aq.id(R.id.btnEmo).click();
		}else if(v.getId()==R.id.inputbutton){
			ViewUtil.hideInputMethod(this);
			aq.id(R.id.btnEmo).click();
		}else if (v.getId() == ID_CAMEAL) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			String fileName = SDCardUtil.getPhotoFileName();
			String sdpath = SDCardUtil.getTakingPhotoDir()
					+ File.separator + fileName;
			// The camera writes the full picture to this file through EXTRA_OUTPUT; sdpath names
			// the same location for the custom "imagePath" extra.
			File file = new File(SDCardUtil.getTakingPhotoDir(), fileName);
			intent.putExtra("imagePath", sdpath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else if (v.getId() == ID_LOCAL) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, LOCAL_WITH_DATA);
		}
	}


	protected void initEmojiInfo() {
		_btnEmo = (StickerButton) findViewById(R.id.btnEmo);
		_panel = (StickerInputView) findViewById(R.id.hideLayout);
		_edit = (StickerEditText) findViewById(R.id.inputText);
		_btnEmo.setStickerInputView(_panel);
		_panel.setStickerEditText(_edit);
		_panel.setStickerButton(_btnEmo);
	}

	public void goneHideLayout(){
		if(_panel.isPopup()){
			_panel.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StickerConfig.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
	}

    /**
     * Rebuilds the avatar row from all of personList, starting each entry with the default logo
     * and a 35dp square size.
     */
    protected void refreshPerson(){
		LinearLayout linearLayout = (LinearLayout) aq.id(
				R.id.heart_con_layout).getView();
		linearLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 35), DensityUtil.dip2px(this, 35));

		for (int i = 0; i < personList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(getUserLogoUrl(personList.get(i).get("userId").toString()));
			imageView.setImageResource(R.drawable.logo_default);
			linearLayout.addView(imageView, params);
			// The load is posted, not run inline, so every view is already attached before the
			// Handler fetches its image from the tag URL.
			handler.obtainMessage(RETUREN_OK, imageView).sendToTarget();
		}
	}

	/**
	 * 刷新照片【gridview】
	 * @param picPath
	 */
	protected void refreshPic(String picPath){
		// The adapter is built only on the first call, from that call's single path; once it
		// exists, later calls leave the grid unchanged.
		if(sharePicadapter == null){
			List<String> list = new ArrayList<String>();
			list.add(picPath);
			sharePicadapter  = new TogetherSharePicAdapter(this,list,handler);
			AQuery gridAq = aq.id(R.id.gridView);
			gridAq.adapter(sharePicadapter);
		}
	}

	protected void refreshAddress(){

	}

	void showLogoTip() {
		logoDialog = new ButtonDialog(this, R.style.dialog);
		logoDialog.show();
		// Both submit buttons report to this activity's onClick, where ID_CAMEAL and ID_LOCAL
		// start the camera or the gallery.
		logoDialog.addSubmitButton(ID_CAMEAL, "拍照", this);
		logoDialog.addSubmitButton(ID_LOCAL, "从本地照片选取", this);
		logoDialog.addCancelButton(ID_CANCEL, "取消",new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logoDialog.dismiss();
			}
		});
		logoDialog.setCanceledOnTouchOutside(false);
		logoDialog.setPosition(Gravity.BOTTOM);
		logoDialog.setFullWidth();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETUREN_OK:
				ImageView imageView = (ImageView) msg.obj;
				String path = imageView.getTag().toString();
				// Uses the URL stored as the view's tag and keeps logo_default until the download
				// finishes.
				ImageViewTool.getAsyncImageBg(path, imageView, R.drawable.logo_default, true);
				break;
			}
		}
	};

}
