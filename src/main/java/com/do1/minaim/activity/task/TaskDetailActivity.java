/*
 * Shows one task's details with a paged discussion list under it. Requests go out through send()
 * tagged with a command type, and replies come back through response(). response() parses each
 * reply into fields, then posts a what-code to the handler, and the handler redraws the views. The
 * task fields, the member names in dataList and the paging counters are shared by these steps. A
 * bottom menu either revokes the task (when flag is set) or toggles the important mark and can
 * mark the task finished.
 */
package com.do1.minaim.activity.task;

import a_vcard.android.text.TextUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.task.adapter.DiscussListAdapter;
import com.do1.minaim.activity.task.adapter.DownTaskVoiceUtil;
import com.do1.minaim.activity.task.widget.TaskOverQueryDialog;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.StaticValueUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;
import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerConfig;
import com.norromex.show.sdk.StickerImageView;
import com.norromex.show.sdk.StickerTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity    extends BaseActivity implements TaskOverQueryDialog.TaskOverQueryDialogInterface{
	String TAG = "TaskDetailActivity";
	private DiscussListAdapter adapter;
	private Context context;
	private Intent intent;
	private MediaPlayer player;
	
	private String taskId;
	private String remark;
	private String senderName;
	private String startTime;
	private String status;
	private String contentType;
	private String content;
	
	private int currentPage = 1;
	/**
	 * Paging mode: 0 means the next discussion reply replaces the list and rebuilds the adapter; 1
	 * means it is a later page handed to adapter.update().
	 */
	private int isInit = 0;
	private int totalPages = 1;
	/**
	 * Number of three-name rows needed for all members, computed when the header is drawn.
	 */
	private int lineRow = 0;
	private int defaultRow = 1;
	private int length = 0;
	
	/**
	 * Member names in reply order; the grid puts three per row, so index i*3+j is row i, column j.
	 */
	private List<String> dataList = new ArrayList<String>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
	boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the sticker SDK before the layout with its sticker views is inflated.
		StickerConfig.registerApp(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
		setContentView(R.layout.task_detail);
		setHeadView(findViewById(R.id.headLayout), R.drawable.back,"", "任务详情",R.drawable.message_btn_more, "", null, null);
		inflater = LayoutInflater.from(this);
		// init() sends both network requests, so they are already in flight before flag is read
		// from the extras. flag is only read later, when the menu opens.
		init();
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("flag")) {
			flag = getIntent().getBooleanExtra("flag", false);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		dataList = new ArrayList<String>();
		context = this;
		aq = new AQuery(this);
		listView = (ListView) findViewById(R.id.listView);
		View detail_head_view = LayoutInflater.from(this).inflate(R.layout.task_detail_head,null);
		View foot_result_view = LayoutInflater.from(this).inflate(R.layout.task_detail_noresult,null);
		listView.addHeaderView(detail_head_view);
		listView.addFooterView(foot_result_view);
		adapter = new DiscussListAdapter(context, list,getUserLogoUrl());
		listView.setAdapter(adapter);
		intent = getIntent();
		player = new MediaPlayer();
		//语音文件播放图标
		imageViewVoice = (ImageView)detail_head_view.findViewById(R.id.inquirer_send_voice);
		cbox = (ImageView)detail_head_view.findViewById(R.id.cbox);
		
		taskId = intent.getStringExtra("taskId");
		content = intent.getStringExtra("content");
		
		
		final Button inputbutton = aq.id(R.id.inputbutton).getButton();
		// The send button stays disabled and grey until the text watcher sees non-blank input.
		inputbutton.setOnClickListener(this);
		inputbutton.setClickable(false);
		inputbutton.setTextColor(Color.GRAY);
		final EditText edit = aq.id(R.id.inputText).getEditText();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            	// The text is trimmed before checking, so input of only spaces keeps the button
            	// disabled.
            	if (edit.getText().toString().trim().length() > 0) {
        			inputbutton.setClickable(true);
					inputbutton.setBackgroundResource(R.drawable.btn_green);
					inputbutton.setTextColor(Color.WHITE);
        		} else {
        			inputbutton.setClickable(false);
					inputbutton.setBackgroundResource(R.drawable.get_validate_code);
					inputbutton.setTextColor(Color.GRAY);
        		}
             }
            @Override
            public void afterTextChanged(Editable editText) {
                   
            }
        });
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the header and footer views, so this fires once the footer
				// row is visible and the list stops scrolling.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) { //如果滚动到最后一行
                            getMore();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		// The detail reply fills dataList and status, which the member grid and the menu depend
		// on.
		getTaskDetailRequest();
		
		
		lineLayout = (LinearLayout) detail_head_view.findViewById(R.id.lineLayout);
		btnFun = (TextView) detail_head_view.findViewById(R.id.btnFun);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f; // 加了这一句，就可以使三个元素均匀分布。
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.topMargin = 5;
		params.bottomMargin = 5;
		
		btnFun.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles on the button text. Expanding draws all lineRow rows; collapsing clears
				// the layout and redraws only the first row.
				if (btnFun.getText().toString().equals("展开")) {
					lineLayout.removeAllViews();
					btnFun.setText("隐藏");
					for (int i = 0; i < lineRow; i++) {
						LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.task_detail_item, null);
						for (int j = 0; j < 3; j++) {
							// Missing slots get a blank TextView so each row keeps three
							// equal-weight columns. For example, with 4 members there are 2 rows,
							// and row 1 holds member index 3 plus two blanks.
							if (i * 3 + j < dataList.size()) {
								TextView txtView = new TextView(v.getContext());
								txtView.setGravity(Gravity.CENTER);
								txtView.setTextColor(Color.BLACK);
								txtView.setTextSize(12);
								txtView.layout(5, 5, 5, 5);
								txtView.setBackgroundResource(R.drawable.task_detail_person_border);
								txtView.setText(dataList.get(i * 3 + j));
								contentLayout.addView(txtView, params);
							} else {
								TextView txtView = new TextView(v.getContext());
								txtView.setGravity(Gravity.CENTER);
								contentLayout.addView(txtView, params);
							}
						}
						lineLayout.addView(contentLayout);
					}
				} else {
					btnFun.setText("展开");
					lineLayout.removeAllViews();
					initFirstLine();
				}
			}
		});
		getDiscussRequest(isInit);
	}
	private LinearLayout lineLayout;
	private TextView btnFun;
	LinearLayout.LayoutParams params;
	private LayoutInflater inflater;
	/**
	 * Draws only the first row of up to three members and pads it with blanks. It hides the expand
	 * button when there are three or fewer members. Callers clear lineLayout first, so rows don't
	 * stack.
	 */
	private void initFirstLine(){
		if(length!=0) {
			defaultRow = 1;
		}
		if(dataList.size()<=3) {
			btnFun.setVisibility(View.INVISIBLE);
		}
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.task_detail_item, null);
		lineLayout.addView(contentLayout);
		for (int j = 0; j < 3; j++) {
			if (j < dataList.size()) {
				TextView txtView = new TextView(this);
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextColor(Color.BLACK);
				txtView.setTextSize(12);
				txtView.layout(5, 5, 5, 5);
				txtView.setBackgroundResource(R.drawable.task_detail_person_border);
				txtView.setId(j);
				txtView.setText(dataList.get(j));
				contentLayout.addView(txtView, params);
			} else {
				TextView txtView = new TextView(this);
				txtView.setGravity(Gravity.CENTER);
				contentLayout.addView(txtView, params);
			}
		}
		RelativeLayout top_layout = (RelativeLayout) aq.id(R.id.top_layout).getView();
		top_layout.setPadding(20, 20, 10, 10);
	}
	
	
	/**
	 *任务详情
	 */
	public void getTaskDetailRequest() {
		// Shows the progress overlay; every handler branch that handles a reply hides it again.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("taskId", taskId);
		send(ReceiviType.TASK_DETAIL, getCmdId(), BroadcastType.TaskDetail, dataMap);
		
	}
	
	/**
	 * 获取讨论区列表
	 */
	public void getDiscussRequest(int isInit) {
		// Always asks for 5 comments per page; the page is the current value of currentPage.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("taskId", taskId);
		dataMap.put("currPage", currentPage);
		dataMap.put("pageMax", 5);
		send(ReceiviType.TASK_TALK_HISTORY, getCmdId(), BroadcastType.TaskDetail, dataMap);
	}
	
	/**
	 * 发表评论
	 * @param content 讨论内容
	 */
	public void request(String content) {
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("taskId", taskId);
		dataMap.put("content", content);
		dataMap.put("msgType", "TEXT");
		send(ReceiviType.TALK_IN_TASK, getCmdId(), BroadcastType.TaskDetail, dataMap);
	}
	
	
	/**
	 * 加载更多
	 */
	public void getMore() {
		// A new page is requested only while pages remain. Otherwise the TOAST code tells the user
		// there are no more comments. For example, with totalPages 3, calls move the page 1→2→3,
		// and the next call only shows the message.
		if(currentPage<totalPages) {
			currentPage++;
			isInit = 1;
			getDiscussRequest(isInit);
		} else {
			handler.sendEmptyMessage(TOAST);
		}
	}
	
	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		if(result.getCmdType().equals(ReceiviType.TASK_DETAIL)) {
			if(result.isSuccess()) {
				Map<String, Object> detailMap = result.getDataMap();
				// optString returns an empty string for missing keys, so absent fields become ""
				// rather than null.
				JSONObject obj = (JSONObject) detailMap.get("task");
				remark = obj.optString("remark");
				senderName = obj.optString("senderName");
				startTime = obj.optString("startTime");
				contentType =  obj.optString("contentType");
				status =  obj.optString("status");
				content = obj.optString("content");
				
				JSONArray array = (JSONArray) detailMap.get("members");
				for(int i = 0  ; i < array.length() ;i++)   {
					JSONObject json = array.optJSONObject(i);
					String name =   json.optString("personName") + "";
					dataList.add(name);
				}
				// Member count after this reply, checked by initFirstLine().
				length = dataList.size();
				Message msg = new Message();
				msg.obj = array;
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(1);
			}
			// The menu and media listeners are bound only after the detail reply arrives, so the
			// menu cannot open before status is filled in.
			ListenerHelper.bindOnCLickListener(this, this, R.id.rightImage,R.id.conLayout,R.id.imageLayout); 
		}else if(result.getCmdType().equals(ReceiviType.TASK_TALK_HISTORY)) {
			Object obj = result.getDataMap().get("pageData");
			if(result.isSuccess()) {
				// Replaces the whole list and reads totalPages only on a first-page load; later
				// pages go through the branch below.
				if(isInit == 0) {
					totalPages = Integer.parseInt(result.getDataMap().get("totalPages").toString());
					try {
						list = JsonUtil.jsonArray2List(new JSONArray(obj.toString()));
						if(list.size() == 0) {
							// Code 6 is EMPTY_VIEW and 2 is GET_DISCUSS_LIST in the handler.
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						// A page that fails to parse is shown as an empty list instead of an
						// error.
						list = new ArrayList<Map<String,Object>>();
						handler.sendEmptyMessage(2);
					}
				} else if(isInit == 1) {
					try {
						newList = JsonUtil.jsonArray2List(new JSONArray(obj.toString()));
						if(newList.size() == 0) {
							// Code 5 is the TOAST branch, the same "no more comments" message that
							// getMore() shows.
							handler.sendEmptyMessage(5);
						} else {
							handler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		} else if(result.getCmdType().equals(ReceiviType.TALK_IN_TASK)) {
			
			if(result.isSuccess()) {
				aq.id(R.id.inputText).text("");
				Toast.makeText(context, "发表评论成功", Toast.LENGTH_SHORT).show();
				// After a comment posts, paging resets to the first page, so the refetched list
				// replaces the old one and shows the new comment.
				isInit = 0;
				currentPage = 1;
				getDiscussRequest(isInit);
			} 
			else {
				Toast.makeText(context, "发表评论失败", Toast.LENGTH_SHORT).show();
			}
		}else if(result.getCmdType().equals(ReceiviType.MARK_FINISH)){
			if(result.isSuccess()) {
				Toast.makeText(context, "任务详情标记任务完成成功", Toast.LENGTH_SHORT).show();
				status = "1";
				// Code 7 (TAG_TASK) ticks the done box and reloads the discussion.
				handler.sendEmptyMessage(7);
			} else {
				Toast.makeText(context, "标记任务完成失败", Toast.LENGTH_SHORT).show();
			}
		}else if(result.getCmdType().equals(ReceiviType.DEL_TASK)) {
			if(result.isSuccess()) {
			      // Result code 1 tells the caller the task list changed before this screen
			      // closes.
			      setResult(1);
				  finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.inputbutton:
			// This local variable hides the content field, which is why the other cases use
			// this.content.
			String content = aq.id(R.id.inputText).getText().toString().trim();
			request(content);
			break;
		case R.id.noResult:
			if(!NetHelper.IsHaveInternet(context)) {
				ToastUtil.showShortMsg(context, "您当前的网络不可用");
			} else {
				// Retries the discussion fetch with the current paging mode and page.
				getDiscussRequest(isInit);
			}
			break;
		case R.id.rightImage:
			showLogoTip();
			break;
		case R.id.conLayout:
			// Resets the voice icon before toggling, so playback always starts or stops from the
			// idle image.
			imageViewVoice.setBackgroundResource(R.drawable.img2_inquirer_playvoice);
			imageViewVoice.setTag(false);
			if (RecoderVoice.isPlaying()) {
				// Plays or stops the downloaded copy of the voice file, found by the local path
				// derived from the task content.
				RecoderVoice.stopMusic(null,DownTaskVoiceUtil.getLocalPathByVoice(this.content),imageViewVoice);
			} else {
				RecoderVoice.playMusic(null,DownTaskVoiceUtil.getLocalPathByVoice(this.content),imageViewVoice);
			}
			break;
		case R.id.imageLayout:
			Intent intent = new Intent(context, TaskImageActivity.class);
			intent.putExtra("targetId", taskId);
			// The image URL is built from the content extra of the launching intent, not from the
			// content field the detail reply overwrites.
			intent.putExtra("clickImgurl", getServerUrl() + this.intent.getStringExtra("content"));
			startActivity(intent);
			break;
		}
	}
	
	
	private ImageView imageViewVoice,cbox;
	private ListView listView;
	/**
	 * Base address for avatar images, passed to each DiscussListAdapter built here.
	 */
	public String getUserLogoUrl() {
		return SERVER_URL+getString(R.string.headlogo_url);
	}
	
	/*
	 * dialog
	 */
	private ButtonDialog logoDialog;
	void showOverDialog(){
		
	}
	/**
	 * With flag set, the menu offers only revoking the task. Otherwise it offers the important
	 * toggle, plus "mark finished" while status is "0".
	 */
	private void showLogoTip() {
		if(flag) {
			logoDialog = new ButtonDialog(this,R.style.dialog);
			logoDialog.show();
			logoDialog.addSubmitButton(ID_CAMEAL, "撤销任务",  new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DelTaskRequest(taskId);
				}
			});
			logoDialog.addCancelButton(ID_CANCEL, "取消",  new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					logoDialog.dismiss();
				}
			});
			logoDialog.setCanceledOnTouchOutside(true);
			logoDialog.setPosition(Gravity.BOTTOM);
			logoDialog.setFullWidth();
		}else {
			logoDialog = new ButtonDialog(this,R.style.dialog);
			logoDialog.show();
			// The label depends on whether the task id is stored locally. Clicking flips that
			// stored state and switches the header background to match.
			logoDialog.addSubmitButton(ID_CAMEAL, Constants.dbManager.exitTaskId(taskId)? "取消重要标记" : "标记为重要", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(Constants.dbManager.exitTaskId(taskId)) {
						Constants.dbManager.deleteTaskId(taskId);
						aq.id(R.id.top_layout).background(getResources().getColor(R.color.transparent));
					}else{
						Constants.dbManager.addTaskId(taskId);
						aq.id(R.id.top_layout).background(R.drawable.task_person_status_red_border);
					}
					setResult(1);
					logoDialog.dismiss();
				}
			});
			if(status.equals("0")) {
				logoDialog.addSubmitButton(ID_LOCAL, "标记为完成", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						logoDialog.dismiss();
						setResult(1);
						// This activity is passed in as the dialog's callback; the dialog's
						// submit() reaches finishTaskRequest() below.
						new TaskOverQueryDialog(view.getContext(),taskId,MessageType.TYPE_TEXT,TaskDetailActivity.this).show();
					}
				});
			}
			logoDialog.addCancelButton(ID_CANCEL, "取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					logoDialog.dismiss();
				}
			});
			logoDialog.setCanceledOnTouchOutside(true);
			logoDialog.setPosition(Gravity.BOTTOM);
			logoDialog.setFullWidth();
		}
	}

	/**
	 * Button ids given to ButtonDialog for the menu entries.
	 */
	private static final int ID_CAMEAL = 999001;
	private static final int ID_LOCAL = 999002;
	private static final int ID_CANCEL = 999003;
	/**
	 * 删除任务请求
	 */
	public void DelTaskRequest(String taskId){
       Map<String,Object> dataMap=new HashMap<String,Object>();
		dataMap.put("taskId", taskId);
		send(ReceiviType.DEL_TASK, getCmdId(), BroadcastType.DetailDelTask, dataMap);
	}
	
	/**
	 *完成任务请求
	 */
	public void finishTaskRequest(String taskId,String content,String msgType) {
		    Map<String,Object> dataMap=new HashMap<String,Object>();
			dataMap.put("taskId", taskId);
			dataMap.put("content", content);
			dataMap.put("msgType", msgType);
			send(ReceiviType.MARK_FINISH, getCmdId(), BroadcastType.TaskDetail, dataMap);
	}
	/**
	 * response() sends several of these codes as bare numbers (0 to 7). Renumbering a constant
	 * breaks those branches unless the literals change too.
	 */
	private final static int SHOW_PROGRESS_DIALOG = 9;
	private final static int SLIDE_EXIT = 99;
	private final static int TOAST = 5;
	private final static int INIT_HEAD_DATA = 0;
	private final static int NO_RESULT_REQUEST = 1;
	private final static int GET_DISCUSS_LIST = 2;
	private final static int REQUEST_ERROR = 3;
	private final static int RELOAD = 4;
	private final static int EMPTY_VIEW = 6;
	private final static int TAG_TASK = 7;
	
	/**
	 * Every view update after a network reply is funneled through this handler, switched on
	 * msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_HEAD_DATA:
				
				// The header border shows whether the task is stored locally as important.
				boolean isImportant = Constants.dbManager.taskIsImportant(taskId.toString());
				if(!isImportant) {
					aq.id(R.id.top_layout).background(R.drawable.tasks_item_bg);
				}else {
					aq.id(R.id.top_layout).background(R.drawable.task_person_status_red_border);
				}
				if("1".equals(status)) {
					cbox.setBackgroundResource(R.drawable.check_more_hover);
				}else{
					cbox.setBackgroundResource(R.drawable.check_more);
				}
				StickerTextView message = (StickerTextView) aq.id(R.id.message).getView();
				StickerImageView message_gif = (StickerImageView) aq.id(R.id.message_gif).getView();
				// Only the block for the task's content type is made visible. A text task also
				// chooses between a GIF sticker and emoji-converted text.
				if(MessageType.TYPE_TEXT.equals(contentType)) {
					aq.id(R.id.messageLayout).visibility(View.VISIBLE);
					aq.id(R.id.inquirer_play_voice).visibility(View.GONE);
					aq.id(R.id.imageLayout).visibility(View.GONE);
					if (EmojiUtil.isGifName(content)) {
                        message.setVisibility(View.GONE);
                        message_gif.setVisibility(View.VISIBLE);
                        StickerInfo info = EmojiUtil.idExchangeGifImage(context, content);
                        message_gif.setSticker(info);
                    } else {
                        message.setVisibility(View.VISIBLE);
                        message_gif.setVisibility(View.GONE);
                        message.setText(EmojiUtil.nameExchangeImage(content));
                    }
				}else if(MessageType.TYPE_IMAGE.equals(contentType)) {
					aq.id(R.id.messageLayout).visibility(View.GONE);
					aq.id(R.id.inquirer_play_voice).visibility(View.GONE);
					aq.id(R.id.imageLayout).visibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(StaticValueUtil.IMAGE_ARG2,StaticValueUtil.IMAGE_ARG1);
					aq.id(R.id.imgview).getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					aq.id(R.id.imgview).getImageView().setLayoutParams(lp);
					ImageViewTool.getAsyncImageBg(content,  aq.id(R.id.imgview).getImageView(), R.drawable.img_bg_ver,true);
				}else if(MessageType.TYPE_VOICE.equals(contentType)) {
					aq.id(R.id.messageLayout).visibility(View.GONE);
					aq.id(R.id.conLayout).visibility(View.VISIBLE);
					aq.id(R.id.inquirer_play_voice).visibility(View.VISIBLE);
					aq.id(R.id.imageLayout).visibility(View.GONE);
					// The handler is passed to the voice download so it can post back to this
					// handler when the file is ready.
					DownTaskVoiceUtil.downVoiceFile(content,aq.id(R.id.conLayout).getView(),handler);
				}
				if(dataList.size()>3) {
					btnFun.setVisibility(View.VISIBLE);
				}else{
					btnFun.setVisibility(View.INVISIBLE);
				}
				// lineRow rounds up: 7 members give 7%3=1, so lineRow is 7/3+1=3; 6 members give
				// exactly 2.
				int result = dataList.size()%3;
				if(result!=0) {
					lineRow = dataList.size()/3+1;
				} else {
					lineRow = dataList.size()/3;
				}
				// The expand button was just set from dataList, and initFirstLine() re-checks it
				// for three or fewer members.
				initFirstLine();
				if(TextUtils.isEmpty(remark)) {
					aq.id(R.id.remark_Layout).visibility(View.GONE);
				} else {
					aq.id(R.id.remark_Layout).visibility(View.VISIBLE);
					aq.id(R.id.remarkTxt).text(remark);
				}
				aq.id(R.id.create_time).text(startTime);
				aq.id(R.id.create_sender).text(senderName+" 指派");
				aq.id(R.id.progressLayout).visibility(View.GONE);
				break;
			case NO_RESULT_REQUEST:
				aq.id(R.id.progressLayout).visibility(View.GONE);
				// A failed detail reply is treated as a revoked or deleted task, and the screen
				// closes.
				Toast.makeText(context, "该任务已经被撤销或者删除", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case GET_DISCUSS_LIST:
				aq.id(R.id.noResult).gone();
				// A fresh adapter replaces the old one, so a first-page reload drops any pages
				// appended before.
				adapter = new DiscussListAdapter(context, list,getUserLogoUrl());
				listView.setAdapter(adapter);
				aq.id(R.id.progressLayout).visibility(View.GONE);
				break;
			case REQUEST_ERROR:
				aq.id(R.id.progressLayout).visibility(View.GONE);
				aq.id(R.id.noResult).text("获取任务评论失败，请点击我重新获取");
				aq.id(R.id.noResult).visibility(View.VISIBLE);
				break;
			case RELOAD:
				adapter.update(newList);
				aq.id(R.id.progressLayout).visibility(View.GONE);
				break;
			case TOAST:
				aq.id(R.id.progressLayout).visibility(View.GONE);
				Toast.makeText(context, "没有更多任务评论", Toast.LENGTH_SHORT).show();
				break;
			case EMPTY_VIEW:
				aq.id(R.id.progressLayout).visibility(View.GONE);
				aq.id(R.id.noResult).clickable(false);
				aq.id(R.id.noResult).text("当前任务没有评论,请添加评论");
				aq.id(R.id.noResult).visibility(View.VISIBLE);
				break;
			case TAG_TASK:
				cbox.setBackgroundResource(R.drawable.check_more_hover);
				// Reloads the discussion with the current paging mode after the finish mark
				// succeeds.
				getDiscussRequest(isInit);
				break;
			case SHOW_PROGRESS_DIALOG:
				aq.id(R.id.progressLayout).visibility(View.VISIBLE);
						break;
			case SLIDE_EXIT:
				// arg1 carries the voice length in seconds and obj carries the voice row layout.
				int voiceSecond = msg.arg1;
				LinearLayout view = (LinearLayout) msg.obj;
				View voiceView = view.findViewById(R.id.inquirer_voice_empty);
				// From 2 to 19 seconds, the width grows by a fixed amount per second, so 5 seconds
				// gives 5 times INIT_VOICE_A_SECOND_WIDTH. At 20 seconds or more it is capped at
				// the maximum width; 0 or 1 second keeps the default width.
				if (1 < voiceSecond && voiceSecond < 20) {
					voiceView.setMinimumWidth(voiceSecond * StaticValueUtil.INIT_VOICE_A_SECOND_WIDTH);
				}else if (voiceSecond >= 20) {
					voiceView.setMinimumWidth(StaticValueUtil.INIT_VOICE_MAX_WIDTH);
				}
				// A zero-length recording is still labelled 1 second.
				if (voiceSecond == 0) {
					voiceSecond = 1;
				}
				TextView tv = (TextView) view.findViewById(R.id.inquirer_voice_text);
				tv.setText(voiceSecond + "〞");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void submit(String submitContent,String submitTaskId,String msgType) {
		finishTaskRequest(submitTaskId,submitContent,msgType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the MediaPlayer created in init().
		if (player != null) {
			player.release();
		}
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onResume() {
		 super.onResume();
		 // Forwards lifecycle events to the sticker SDK, paired with onPause() below.
		 StickerConfig.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
	}
	
}
