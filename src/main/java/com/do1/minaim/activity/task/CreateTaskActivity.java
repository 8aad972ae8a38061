package com.do1.minaim.activity.task;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * 把聊天消息转成任务：选择执行人和提醒时间后发出
 */
public class CreateTaskActivity extends BaseActivity {
	private static final int RETURN_PEOPLE_CODE = 100;

	String msg;
	String msgType;
	String tipTime = "";
	/** 任务执行人 */
	List<Map<String, Object>> personList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_task);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "转成任务", R.drawable.btn_green, "发送", null, this);
		ListenerHelper.bindOnCLickListener(this, this, R.id.task_person_layout, R.id.time_layout);
		Intent intent = getIntent();
		msg = intent.getStringExtra("msg");
		msgType = intent.getStringExtra("msgType");
		if (MessageType.TYPE_IMAGE.equals(msgType)) {
			aq.id(R.id.task_content).text("[图片]");
		} else if (MessageType.TYPE_VOICE.equals(msgType)) {
			aq.id(R.id.task_content).text("[语音]");
		} else {
			aq.id(R.id.task_content).text(EmojiUtil.nameExchangeImage(msg));
		}
		// 单聊时默认指派给聊天对象
		if ("0".equals(intent.getStringExtra("isGroupChat"))) {
			Map<String, Object> person = new HashMap<String, Object>();
			person.put(Wechat.USER_ID, intent.getStringExtra("targetId"));
			person.put(Wechat.PERSON_NAME, intent.getStringExtra("targetName"));
			personList.add(person);
		}
		refreshPerson();
	}

	/** 显示执行人姓名 */
	void refreshPerson() {
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> person : personList) {
			if (names.length() > 0) {
				names.append("、");
			}
			names.append(person.get(Wechat.PERSON_NAME));
		}
		aq.id(R.id.taskPerson).text(names.toString());
	}

	/** 选择提醒日期和时间 */
	void chooseTime() {
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						tipTime = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
						aq.id(R.id.timeTip).text(tipTime);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 发出任务 */
	void sendTask() {
		if (personList.size() == 0) {
			ToastUtil.showShortMsg(this, "请选择任务执行人");
			return;
		}
		JSONArray members = new JSONArray();
		for (Map<String, Object> person : personList) {
			members.put("" + person.get(Wechat.USER_ID));
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("content", msg);
		dataMap.put("contentType", msgType);
		dataMap.put("tipTime", tipTime);
		dataMap.put("members", members);
		dataMap.put("msgId", getIntent().getStringExtra("cmdId"));
		showOrHideProgress(true, "");
		send(ReceiviType.CREATE_TASK, getCmdId(), BroadcastType.CreateTask, dataMap);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.rightImage) {
			sendTask();
		} else if (id == R.id.task_person_layout) {
			Wechat.clear();
			Wechat.skipClearOnce = true;
			Intent i = new Intent(ActivityNames.ChooseContactActivity);
			i.putExtra("from", "1");
			startActivityForResult(i, RETURN_PEOPLE_CODE);
		} else if (id == R.id.time_layout) {
			chooseTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选人页面确定时返回20
		if (requestCode == RETURN_PEOPLE_CODE && resultCode == 20) {
			personList.clear();
			for (Map<String, Object> person : Wechat.idlist) {
				if (!uservo.userId.equals("" + person.get(Wechat.USER_ID))) {
					personList.add(person);
				}
			}
			Wechat.clear();
			refreshPerson();
		}
	}

	@Override
	public void response(int requestId, ResultObject result) {
		super.response(requestId, result);
		showOrHideProgress(false, "");
		if (ReceiviType.CREATE_TASK.equals(result.getCmdType()) && result.isSuccess()) {
			finish();
		}
	}
}
