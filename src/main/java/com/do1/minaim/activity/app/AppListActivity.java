/*
 * Menu screen listing app entries. It sets a header with a back icon and the title "应用", routes
 * clicks on two entry layouts to their screens, and registers itself with the shared app manager
 * whenever it resumes.
 */
package com.do1.minaim.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.task.TasksActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.liulang.MainActivity;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;

public class AppListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "应用", 0, "", null, null);
		ListenerHelper.bindOnCLickListener(this, this, R.id.liuliangzhushouLayout ,R.id.taskLayout);
		
		// The traffic-helper entry is hidden right after its click listener is bound, so it starts
		// invisible though still wired.
		aq.id(R.id.liuliangzhushouLayout).gone();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only once in onCreate.
		Constants.mAppManager.addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if(i == R.id.liuliangzhushouLayout){
			Intent it = new Intent(this, MainActivity.class);
			// Forwards the logged-in user's mobile number, read from the base class's uservo
			// field.
			it.putExtra("mobile",uservo.mobile);
			startActivity(it);
		}else if(i == R.id.taskLayout){
			Intent it = new Intent(this, TasksActivity.class);
			startActivity(it);
		}
	}
}
