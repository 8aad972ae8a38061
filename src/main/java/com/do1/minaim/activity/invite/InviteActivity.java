package com.do1.minaim.activity.invite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 邀请未注册的同事（短信）
 */
public class InviteActivity extends BaseActivity {
	/** 待邀请的人员 */
	public static List<Person> inviteList = new ArrayList<Person>();
	private Set<Integer> checked = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		aq = new AQuery(this);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "邀请同事", 0, "", null, null);
		for (int i = 0; i < inviteList.size(); i++) {
			checked.add(i);
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return inviteList.size();
			}

			public Object getItem(int position) {
				return inviteList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(InviteActivity.this, R.layout.invite_item, null);
				}
				Person p = inviteList.get(position);
				((TextView) convertView.findViewById(R.id.name)).setText(p.personName + "  " + p.mobile);
				CheckBox box = (CheckBox) convertView.findViewById(R.id.inviteBox);
				box.setChecked(checked.contains(position));
				box.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							checked.add(position);
						} else {
							checked.remove(position);
						}
					}
				});
				return convertView;
			}
		});
		ListenerHelper.bindOnCLickListener(this, this, R.id.inviteBtn);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.inviteBtn) {
			StringBuilder mobiles = new StringBuilder();
			for (int i = 0; i < inviteList.size(); i++) {
				if (checked.contains(i)) {
					mobiles.append(mobiles.length() > 0 ? ";" : "").append(inviteList.get(i).mobile);
				}
			}
			if (mobiles.length() == 0) {
				ToastUtil.showShortMsg(this, "请选择要邀请的同事");
			} else {
				CallUtil.sendsms(this, mobiles.toString(), getSmsMessage());
			}
		}
	}
}
