/*
 * Hosts the non-choosing contact screen, built on ChooseContactActivity with its choose flag
 * starting false. Taps on the right image switch it into choose mode, after which clicks, results
 * and back presses go to the superclass. onResume may start a server version check, and the sure
 * button in showSure reads the stored versions and asks GetUpdatePerson for changed people.
 * Fetched rows reach dataSuccess, then showProgressBar stores them on a worker thread while
 * proHandler drives setDialogimp. The last progress step saves the pending version from
 * LocalUtil.updateVer and merges the rows into the device contacts. Results from ContactBusi and
 * the sibling pickers filter the list by stage, industry or city.
 */
package com.do1.minaim.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.ContactInfo;

import com.do1.minaim.R;
import com.do1.minaim.activity.auth.Dialog2Horbtn;
import com.do1.minaim.activity.auth.DialogImport;
import com.do1.minaim.activity.contact.util.LocalUtil;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.index.TipsActivity;
import com.do1.minaim.activity.me.setting.UpdateServer;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.GetContactVersion;
import com.do1.minaim.db.GetUpdatePerson;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonNodeAllSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.BroadcastType;

import java.util.List;
import java.util.Map;

public class ContactActivity extends ChooseContactActivity {
	
	@Override
	public String getBroadcastName() {
		return BroadcastType.Contact;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already false while the superclass initializes.
		isChoose = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_choose);
		ListenerHelper.bindOnCLickListener(this, this, R.id.import2Phone, R.id.tips, R.id.clear, R.id.clearBtn, R.id.back, R.id.leftBtn, R.id.leftImage, R.id.rightBtn, R.id.rightImage, R.id.errorInfo,
	            R.id.searchYun, R.id.wechat, R.id.more, R.id.back);
		choose = false;
		findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		initItems();
		ready(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps the app manager from holding this activity twice across repeated
		// resumes.
		Constants.mAppManager.removeActivity(ContactActivity.this);
        Constants.mAppManager.addActivity(ContactActivity.this);
		// The update check runs only when the server flag is on and all three import statuses
		// match "1"; an unset status defaults to "0" and fails.
		if(Constants.NEED_UPDATE_SERVER
				&&"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0"))
				&&"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0"))
				&&"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0"))){
			handler.post(new Runnable(){
				@Override
				public void run() {
					checkVersion();//更新版本
					GetContactVersion getVersion=new GetContactVersion(ContactActivity.this);
					getVersion.getContactVerson();
				}
			});
		}
		refleshPerson();//刷新好友列表
		showAskFriend();
	}
	
	/**
	 * 刷新手机通讯录
	 */
	public void refleshPerson(){
		// Refills only on the type 2 list; clearing the shared flag first means one change
		// triggers one refill.
		if(StaticUtil.isNeedRefleshContact&&type==2){//查看是否有好友发生变化
			StaticUtil.isNeedRefleshContact=false;
			System.out.println("============onResume刷新好友列表===========");
			fillContacts();
		}	
	}
	/**
	 * 更新通知项
	 */
	public void showAskFriend(){
		String friendId=Constants.sharedProxy.getString(ShareType.FRIENDID, "");
		// A stored friend id shows the header logo row with that user's avatar, otherwise the row
		// is hidden.
		if(!AssertUtil.isEmpty(friendId)){
			headView.findViewById(R.id.rv_logo).setVisibility(View.VISIBLE);
			ImageView iv=(ImageView)headView.findViewById(R.id.logoimg); 
			ImageViewTool.getAsyncImageBg(this.getUserLogoUrl(friendId), iv, 0, true, 8, false);
		}else{
			headView.findViewById(R.id.rv_logo).setVisibility(View.GONE);
		}	
	}
	
	
	@Override
	public void onClick(View v) {
		// While choose is true every click is handled by the superclass instead.
		if (!choose) {
			int viewid = v.getId();
			if (viewid == R.id.clearBtn) {
				if (!ValidUtil.isNullOrEmpty(keywordEdit.getText().toString())) {
					keywordEdit.setText("");
				}
			}
			if (viewid == R.id.back) {
				Intent intent;
				// busifrom records which picker produced the current filter ("2" industry, "1"
				// stage, "3" city), so back reopens that same picker.
				if ("2".equals(busifrom)) {
					intent = new Intent(context, ContactBusi.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				} else if ("1".equals(busifrom)) {
					intent = new Intent(context, ContactStage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				} else if ("3".equals(busifrom)) {
					intent = new Intent(context, ContactCitys.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				}
				keywordEdit.setText("");
			}else if (viewid == R.id.leftImage) {
				onBackClick(v);
			}else if (viewid == R.id.leftBtn) {
				// Both title buttons check connectivity first and show a short toast instead of
				// acting when offline.
				if(!NetHelper.IsHaveInternet(this)) { 
					ToastUtil.showShortMsg(ContactActivity.this,"您当前的网络不可用");
				}else{
					onLeftItemClick(v);
				}
			} else if (viewid == R.id.errorInfo) {
				Intent intent3 = new Intent(context, TipsActivity.class);
				startActivity(intent3);
			} else if (viewid == R.id.rightBtn) {
				if(!NetHelper.IsHaveInternet(this)) { 
					ToastUtil.showShortMsg(ContactActivity.this,"您当前的网络不可用");
				}else{
					onRightItemClick(v);
				}
			} else if (viewid == R.id.rightImage) {
				// Enters choose mode: shows the bottom bar, hides the tips and the parent's tab
				// bar if visible, then sets choose so later clicks go to the superclass.
				aq.id(R.id.rightImage).text("取消");
				findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
				aq.id(R.id.tipsLayout).gone();
				if (getParent() != null) {
					if (getParent().findViewById(android.R.id.tabs) != null
							&& getParent().findViewById(android.R.id.tabs)
									.getVisibility() == View.VISIBLE) {
						getParent().findViewById(android.R.id.tabs).setVisibility(View.GONE);
					}
				}
				Wechat.addMyself();
				choose = true;
				flashView();
			}else if(viewid == R.id.searchYun){
				aq.id(R.id.progressLayout).visible();//显示加载进度
				searchOnyun();
			}else if (viewid == R.id.tips) {
				showSure();
			} else if (viewid == R.id.clear) {
				clearClick();
			}
		} else {
			super.onClick(v);
		}
	}
	@Override
	public void onBackPressed() {
		// Outside choose mode, back sends the user to the home screen instead of finishing this
		// activity.
		if (!choose) {
			Intent i = new Intent(Intent.ACTION_MAIN);  
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			i.addCategory(Intent.CATEGORY_HOME);  
			startActivity(i);  
		} else {
			super.onBackPressed();
		}
	}
	
	public void dataSuccess(final List<Map<String, Object>> list, String curVer) {
		// Kept until setDialogimp reaches the last row, which only then writes it as
		// CONTACT_VERSON.
		LocalUtil.updateVer = curVer;
		// Every UI change is posted through handler so this method can be called from a worker
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.progressLayout).gone();
			}
		});
		if (list.size() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortMsg(ContactActivity.this,"更新完成");
				}
			});			
		} else {
			handler.post(new Runnable() { 
				@Override
				public void run() {
					showProgressBar(list);
				}
			});			
		}
	}
	
	public void showSure() {
		if (Constants.NEED_UPDATE_SERVER) {
			 String tip = "更新通讯录版本时间可能稍长，确定更新通讯录版本吗？";
			// A node change swaps the prompt and, on confirm, runs UpdateServer.update instead of
			// the incremental person fetch.
			if (UpdateServer.isNodeUpdate) {
				tip = "您的组织结构有变动，更新时间较长，确定更新吗？";
			}
			final Dialog2Horbtn dialog2Horbtn = new Dialog2Horbtn(this,R.style.dialog, tip);
			dialog2Horbtn.show(); 
			dialog2Horbtn.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog2Horbtn.dismiss();
							clearClick();
							if (UpdateServer.isNodeUpdate) {
								UpdateServer.update(ContactActivity.this);
							} else {
								aq.id(R.id.tv_text).text(" 正在获取数据...");
								aq.id(R.id.progressLayout).visible();
								new Thread() {
									public void run() {
										// Both versions default to "0" and are parsed on the new
										// thread so the fetch stays off the UI thread.
										int ov = Integer.parseInt(Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, "0"));
										int cv = Integer.parseInt(Constants.sharedProxy.getString(ShareType.CONTACT_VERSON_TOP, "0"));
										GetUpdatePerson getUpdatePerson = new GetUpdatePerson(context, ov, cv);
										getUpdatePerson.responseNewContact();
									}
								}.start();
							}
						}
					});
			dialog2Horbtn.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog2Horbtn.dismiss();
						}
					});
			dialog2Horbtn.setCanceledOnTouchOutside(false);
		}
	}
	
	DialogImport dialogimp;
    TextView showProText;
    TextView title;
    ProgressBar bar;
	public void showProgressBar(final  List<Map<String, Object>> list){
		// A null or empty list shows no dialog and starts no import.
		if(list==null||list.size()==0){
			return;
		}
		dialogimp = new DialogImport(this,R.style.myDialogTheme);
		bar=(ProgressBar)dialogimp.findViewById(R.id.progressBar);
		title=(TextView)dialogimp.findViewById(R.id.progress_tiltle);
		title.setText("正在导入数据");
		showProText=(TextView)dialogimp.findViewById(R.id.proText);
		// The bar's maximum is the row count, so setDialogimp's current value maps straight onto
		// it.
		bar.setMax(list.size());
		dialogimp.show();
		
		new Thread(){
			public void run() {
				new LocalUtil(ContactActivity.this).addPerson2App(list);//存进数据库
			};
		}.start();
	}
	
	public void setDialogimp(int current,int zongshu,Object object){
		bar.setProgress(current);
		// The float cast avoids integer division: current 3 of zongshu 12 gives 0.25, times 100 is
		// 25, shown as "25%".
		showProText.setText((int)(((float) current / zongshu) * 100)+"%     成功导入联系人"+current+"个");
		// Only the final step closes the dialog, saves the version, rechecks it and merges the
		// imported rows into the device contacts.
		if(current==zongshu){
			if (dialogimp!=null&&dialogimp.isShowing()) {
				dialogimp.dismiss();
			}
			Constants.sharedProxy.putString(ShareType.CONTACT_VERSON, LocalUtil.updateVer);
			Constants.sharedProxy.commit();
			checkVersion();
			final List<Map<String, Object>> resultlist=(List<Map<String, Object>>)object;
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<ContactInfo> infolist=dataParse.setMap2Info(resultlist);
					contactUtil.batchUpdateAndAddContact(importHandler, infolist, ContactActivity.this, true, false);
				}
			});
		}
	}
	
	public Handler importHandlers = new Handler() {
		public void handleMessage(Message msg) {
			// what picks the sync: 1 people, 2 nodes, 3 person-node links; other values do
			// nothing.
			switch (msg.what) {
			case 1:// 成员同步
				new PersonSyn(ContactActivity.this).synPersonFromServer();
				break;
			case 2:// 节点同步
				new NodeSyn(ContactActivity.this).synNodeFromServer();
				break;
			case 3:// 成员节点关系同步
				new PersonNodeAllSyn(ContactActivity.this).request();
			}
		};
	};
	
	// 导入进度更新，仅在当前上下文为本页面时刷新对话框
	public Handler proHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is applied only while context is this activity, since setDialogimp touches
			// this activity's dialog views.
			if (context instanceof ContactActivity) {
				setDialogimp(msg.arg1, msg.arg2, msg.obj);
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!choose) {
			// 202 is the picker's plain back result; with a filter active it clears the filter,
			// reloads the whole org list and hides the back button.
			if (requestCode == 1 && resultCode == 202) {
				if (!ValidUtil.isNullOrEmpty(extCode)) {
					extCode = "";
					busifrom = "";
					List<Map<String, Object>> list = Constants.dbManager.queryOrgPerson(BaseActivity.uservo.orgId);
					updateUi.obtainMessage(2, list).sendToTarget();
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					headView.setLayoutParams(lp);
					rightListview.setPadding(0, -2, 0, 0);
					aq.id(R.id.back).gone();
				}
			}
			else if (requestCode == 1 && (resultCode == 200 || resultCode == 201 || resultCode == 203)) {
				// 期别、行业、城市的选择结果：按其检索通讯录
				busifrom = data.getStringExtra("busifrom");
				// Stage results (200) carry a nodeId, industry and city results (201, 203) carry a
				// code; ContactBusi sends 201 with code and busi "industry".
				extCode = resultCode == 200 ? data.getStringExtra("nodeId") : data.getStringExtra("code");
				busi = data.getStringExtra("busi");
				queryData(resultCode);
				aq.id(R.id.back).visible();
			}
			else if (requestCode == 1001 && resultCode == 2001) {
				boolean needReflesh=data.getBooleanExtra("needReflesh", false);
				if(needReflesh){
					// Marks the row whose add-friend screen just closed as "-1" in friends and
					// resets addPos to -1.
					publicList.get(addPos).put("friends","-1");
					rightAdapter.notifyDataSetChanged();
					addPos=-1;
				}
			}
		} else {
			if (requestCode == 1001 && resultCode == 2001) {
				boolean needReflesh=data.getBooleanExtra("needReflesh", false);
				if(needReflesh){
					publicList.get(addPos).put("friends","-1");
					rightAdapter.notifyDataSetChanged();
					addPos=-1;
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/** 行业、城市选择结果的扩展编码(industry、area) */
	String busi;

	/** 按期别(节点)或行业、城市(人员扩展信息)检索通讯录，带上搜索词 */
	@Override
	public void queryData(int actype) {
		String name = keywordEdit.getText().toString();
		// 200 searches the stage node; other codes search by busi plus extCode, both limited by
		// the user's security level and the current keyword.
		List<Map<String, Object>> list = actype == 200 ? Constants.dbManager.queryNodePerson(extCode, uservo.showSecuLevel, name)
				: Constants.dbManager.queryBusiNodePerson(extCode, busi, uservo.showSecuLevel, name);
		updateUi.obtainMessage(2, list).sendToTarget();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back while the bottom bar shows inside a parent clicks the right image instead, which
		// goes through onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK&& aq.id(R.id.bottomLayout).getView().getVisibility() == View.VISIBLE) {
			if (getParent() != null) {
				aq.id(R.id.rightImage).click();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
