/*
 * A dialog collects a free-text completion report for a task and passes it to a caller-supplied
 * callback, together with the task id and message type given at construction. onCreate inflates
 * the layout and wires the buttons: confirm checks the text and then submits and closes, while
 * cancel only closes.
 */
package com.do1.minaim.activity.task.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.do1.minaim.R;
import com.do1.minaim.parent.util.ToastUtil;

public class TaskOverQueryDialog extends Dialog {
	
	EditText content;      
	Button sure;
	Button cencel;
	
	TaskOverQueryDialogInterface dialogFace;

	Context context;
	String taskId;
	String msgType;

	public TaskOverQueryDialog(Context context, String taskId, String msgType, TaskOverQueryDialogInterface dialogFace) {
		
		super(context, R.style.dialog);
		this.context = context;
		this.taskId = taskId;
		this.dialogFace = dialogFace;
		this.msgType = msgType;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_task_processing);
		content = (EditText)this.findViewById(R.id.content);
		cencel = (Button)this.findViewById(R.id.cancel);
		sure = (Button)this.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input shows a short toast and keeps the dialog open, so submit never
				// receives a blank report.
				if(content.getText() == null || "".equals(content.getText().toString())){
					ToastUtil.showShortMsg(context, "请输入任务完成情况");
				}else{
					// A null callback is allowed: valid input still closes the dialog without
					// submitting anything.
					if(dialogFace!=null){
						dialogFace.submit(content.getText().toString(), taskId, msgType);
					}
					TaskOverQueryDialog.this.dismiss();
				}
			}
		});
		cencel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				TaskOverQueryDialog.this.dismiss();
			}
		});
	}
	
	
	
	public interface TaskOverQueryDialogInterface{
		public void submit(String content, String taskId, String msgType);
	}

}
