package com.do1.minaim.activity.chat.widght;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.task.TaskDetailActivity;
import com.do1.minaim.apptool.DateUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.EmojiUtil;
import com.do1.minaim.parent.util.ImageViewTool;

/**
 * 聊天中的任务消息，点击查看任务详情
 */
public class DrawTaskItemView {

	private Activity activity;

	public DrawTaskItemView(Activity activity) {
		this.activity = activity;
	}

	public View getItem(final ChatDataVO vo, int type) {
		((ChatBaseActivity) activity).setCvo(vo);
		View v = View.inflate(activity, R.layout.chatting_item_task_text_left, null);
		AQuery aq = new AQuery(v);

		aq.id(R.id.tv_task).text(vo.other2);
		if (MessageType.TYPE_IMAGE.equals(vo.contentType)) {
			aq.id(R.id.task_content).text("[图片]");
		} else if (MessageType.TYPE_VOICE.equals(vo.contentType)) {
			aq.id(R.id.task_content).text("[语音]");
		} else if (EmojiUtil.isGifName(vo.message)) {
			aq.id(R.id.task_content).text("[表情]");
		} else {
			aq.id(R.id.task_content).text(vo.message);
		}
		aq.id(R.id.tv_username).text(vo.userName);
		aq.id(R.id.tv_sendtime).text(DateUtil.getDatestr(vo.createTime));
		ImageViewTool.getAsyncImageBg(((BaseActivity) activity).getUserLogoUrl(vo.userId),
				aq.id(R.id.iv_userhead).getImageView(), R.drawable.logo_default, true, 8, false);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!"1".equals(vo.isRead)) {
					vo.isRead = "1";
					((ChatBaseActivity) activity).updateDb(vo.cmdId);
				}
				Intent intent = new Intent(activity, TaskDetailActivity.class);
				intent.putExtra("taskId", vo.taskId);
				intent.putExtra("content", vo.message);
				activity.startActivity(intent);
			}
		});
		v.setTag(vo.cmdId);
		return v;
	}
}
