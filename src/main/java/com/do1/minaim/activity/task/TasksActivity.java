package com.do1.minaim.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.task.widget.TaskOverQueryDialog;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表：我收到的任务、我发出的任务
 */
public class TasksActivity extends BaseActivity implements TaskOverQueryDialog.TaskOverQueryDialogInterface {
	private static final int TO_DETAIL = 1;
	private static final int ID_FINISH = 999001;
	private static final int ID_DEL = 999002;
	private static final int ID_CANCEL = 999003;

	/** 是否显示我发出的任务 */
	boolean isSend = false;
	List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	BaseAdapterWrapper adapter;
	ButtonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasks);
		aq = new AQuery(this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.leftImage, R.id.leftBtn, R.id.rightBtn);
		String[] from = { "content", "senderName", "startTime" };
		int[] to = { R.id.content, R.id.name, R.id.date };
		adapter = new BaseAdapterWrapper(new SimpleAdapterAdvance(this, datalist, R.layout.task_list_item, from, to), itemViewHandler);
		aq.id(R.id.listview).adapter(adapter);
		aq.id(R.id.listview).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toDetail(datalist.get(position));
			}
		});
		aq.id(R.id.listview).getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showTaskMenu(datalist.get(position));
				return true;
			}
		});
		fillData();
	}

	/**
	 * 请求当前标签的任务列表
	 */
	void fillData() {
		aq.id(R.id.progressLayout).visible();
		aq.id(R.id.leftBtn).background(isSend ? R.drawable.contact_head_left : R.drawable.contact_head_left_hover);
		aq.id(R.id.rightBtn).background(isSend ? R.drawable.contact_head_right_hover : R.drawable.contact_head_right);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("listType", isSend ? 1 : 0);
		send(ReceiviType.LIST_TASK, getCmdId(), isSend ? BroadcastType.MySendTask : BroadcastType.MyTask, dataMap);
	}

	/** 任务状态、重要标记和非文字内容的显示 */
	BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			Map<String, Object> map = datalist.get(position);
			String contentType = "" + map.get("contentType");
			if (MessageType.TYPE_IMAGE.equals(contentType)) {
				((TextView) itemView.findViewById(R.id.content)).setText("[图片]");
			} else if (MessageType.TYPE_VOICE.equals(contentType)) {
				((TextView) itemView.findViewById(R.id.content)).setText("[语音]");
			}
			((TextView) itemView.findViewById(R.id.tv_task)).setText("1".equals("" + map.get("status")) ? "已完成" : "未完成");
			boolean important = Constants.dbManager.taskIsImportant("" + map.get("taskId"));
			itemView.findViewById(R.id.markImageView).setVisibility(important ? View.VISIBLE : View.GONE);
		}
	};

	/** 打开任务详情 */
	void toDetail(Map<String, Object> map) {
		Intent intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra("taskId", "" + map.get("taskId"));
		intent.putExtra("content", "" + map.get("content"));
		intent.putExtra("flag", isSend);
		startActivityForResult(intent, TO_DETAIL);
	}

	/** 长按：我发出的可撤销，我收到未完成的可标记完成 */
	void showTaskMenu(final Map<String, Object> map) {
		final String taskId = "" + map.get("taskId");
		if (!isSend && "1".equals("" + map.get("status"))) {
			return;
		}
		dialog = new ButtonDialog(this, R.style.dialog);
		dialog.show();
		if (isSend) {
			dialog.addSubmitButton(ID_DEL, "撤销任务", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("taskId", taskId);
					send(ReceiviType.DEL_TASK, getCmdId(), BroadcastType.DelTask, dataMap);
				}
			});
		} else {
			dialog.addSubmitButton(ID_FINISH, "标记为完成", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new TaskOverQueryDialog(v.getContext(), taskId, MessageType.TYPE_TEXT, TasksActivity.this).show();
				}
			});
		}
		dialog.addCancelButton(ID_CANCEL, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPosition(Gravity.BOTTOM);
		dialog.setFullWidth();
	}

	@Override
	public void submit(String content, String taskId, String msgType) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("taskId", taskId);
		dataMap.put("content", content);
		dataMap.put("msgType", msgType);
		send(ReceiviType.MARK_FINISH, getCmdId(), BroadcastType.TaskFinish, dataMap);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.leftImage) {
			finish();
		} else if (id == R.id.leftBtn && isSend) {
			isSend = false;
			fillData();
		} else if (id == R.id.rightBtn && !isSend) {
			isSend = true;
			fillData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_DETAIL && resultCode == 1) {
			fillData();
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		aq.id(R.id.progressLayout).gone();
		if (ReceiviType.LIST_TASK.equals(result.getCmdType())) {
			datalist.clear();
			if (result.isSuccess()) {
				datalist.addAll(JsonUtil.jsonArray2List("" + result.getDataMap().get("tasks")));
			}
			adapter.notifyDataSetChanged();
			aq.id(R.id.nullText).visibility(datalist.size() == 0 ? View.VISIBLE : View.GONE);
		} else if (result.isSuccess()) {
			// 标记完成或撤销后刷新
			fillData();
		}
	}
}
