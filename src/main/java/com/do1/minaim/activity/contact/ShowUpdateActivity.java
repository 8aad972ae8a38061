/*
 * Shows which directory contacts changed between two contact versions and lets the user copy the
 * chosen ones into the phone's address book. A response reaching dataSuccess is processed on a
 * worker thread. Each record becomes a ContactInfo, spitList sorts them by comparing normalized
 * first mobile numbers with the phone's contacts, and every record is saved to the app database.
 * Matched records fill datalist, all start selected, and the handler shows the list; with no
 * matches it shows a notice and stores the new version. Row taps edit the comma-separated checkeds
 * string, and the confirm button passes the chosen contacts to the handler, which writes them to
 * the phone and removes them from the list.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.ContactInfo;
import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.auth.ResponseHandler;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.GetUpdatePerson;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.MyAdapter;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowUpdateActivity extends BaseActivity implements BaseAdapterWrapper.ItemViewHandler,ResponseHandler {

	private ListView listview;
	/**
	 * Rows shown in the list, each a server record map holding at least "mobile"; filled only by
	 * spitList and shrunk by handler message 2.
	 */
	private List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
	/**
	 * Each number is followed by a comma, so "a,b," splits into ["a","b"] because split drops the
	 * trailing empty entry.
	 */
	private String checkeds = "";//存放选中联系人手机号，逗号隔开
	private Context context;
	
	private BaseAdapterWrapper mAdapter;

	private int oldVerson;
	/**
	 * Stored as the contact version in shared preferences once nothing is left to sync.
	 */
	private int curVersion;
	private ContactUtil contactUtil;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_update);
		context = this;
		
		aq = new AQuery(this);
		contactUtil = new ContactUtil(this);		
		
		setHeadView(findViewById(R.id.headLayout),R.drawable.btn_back,"","确认更改",R.drawable.btn_contact_head2,"确认",null,this);
		ListenerHelper.bindOnCLickListener(this, this);
		
		// Both default to -1 when the starting intent omits them.
		oldVerson = getIntent().getIntExtra("oldVerson", -1);
		curVersion = getIntent().getIntExtra("curVersion", -1);
		Log.e("老版本号："+oldVerson);
		Log.e("新版本号："+curVersion);
		if(Constants.NEED_UPDATE_SERVER){
			GetUpdatePerson getup = new GetUpdatePerson(context, oldVerson, curVersion);
			getup.responseNewContact();			
		}
		initItems();
	}		
		
	/**
	 * 初始化控件功能
	 */
	public void initItems(){	
		
		
		listview = aq.id(R.id.listview).getListView();
		listview.setOnItemClickListener(itemclick);		
		
	}		
	
	
	/**
	 * Toggles a row's check icon and keeps checkeds in step: selecting appends "mobile," and
	 * deselecting removes every occurrence of that text.
	 */
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {

			String mobile = datalist.get(position).get("mobile").toString();
			if(view.findViewById(R.id.chooseIcon).getVisibility() == View.GONE) {
				view.findViewById(R.id.chooseIcon).setVisibility(View.VISIBLE);
				checkeds = checkeds + mobile + ",";
			} else {	
				view.findViewById(R.id.chooseIcon).setVisibility(View.GONE);		
				checkeds = checkeds.replace(mobile + ",", "");
			}
		}
	};

	/**
	 * Runs on the main thread so the worker thread in dataSuccess can drive the UI. Message codes:
	 * 0 shows the list, 1 shows the nothing-to-sync notice, 2 writes the selected contacts, 3
	 * shows the progress bar and 4 hides it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				aq.id(R.id.progressLayout).gone();
				initList();
			} else if(msg.what == 1){
				//没有需要同步到手机通讯录的联系人
				aq.id(R.id.tips).gone();
				aq.id(R.id.listview).gone();
				aq.id(R.id.nullText).visible();
				aq.id(R.id.nullText).text("资料更新已经后台同步到"+Constants.appName+"客户端，没有发现需要同步到手机通讯录的资料更新");
				aq.id(R.id.progressLayout).gone();
				aq.id(R.id.rightImage).gone();
				
				Constants.sharedProxy.putString(ShareType.CONTACT_VERSON,curVersion+"");
				Constants.sharedProxy.commit();
			} else if(msg.what == 2){				
				// obj is the list built in onClick from updatelist entries whose number is in
				// checkeds.
				List<ContactInfo> uplist = (List<ContactInfo>)msg.obj;
				for(ContactInfo c:uplist){
					contactUtil.updateAndAddContact(c);
				}
				//从后台更新列表中去掉这些联系人
				String[] ps = checkeds.split(",");
				// Each checked number removes at most one row, because of the break after the
				// first match; the length check keeps an empty normalized number from matching.
				for(int i=0;i<ps.length;i++){
					for(int j=0;j<datalist.size();j++){
						Map<String,Object> map = datalist.get(j);
						String psmobile = ps[i];
						String mapmobile = map.get("mobile")+"";
						String repsmobile = ValidUtil.getOnlyMobile(psmobile);
						String recmobile = ValidUtil.getOnlyMobile(mapmobile);
						if(repsmobile.equals(recmobile) && repsmobile.length()>0){
							datalist.remove(j);
							break;
						}
					}								
				}
				
				// Only after every changed contact has been synced is the new version stored, so
				// remaining rows are offered again next time.
				if(datalist.size() == 0){
					aq.id(R.id.listview).gone();
					aq.id(R.id.nullText).visible();
					aq.id(R.id.rightImage).gone();
					Constants.sharedProxy.putString(ShareType.CONTACT_VERSON,curVersion+"");
					Constants.sharedProxy.commit();
				}else{
					mAdapter.notifyDataSetChanged();
				}								
				
				
				
				// The selection is cleared because the written rows are gone and the remaining
				// rows start unchecked.
				checkeds = "";
				ToastUtil.showLongMsg(context, "更新完成");
				handler.sendEmptyMessage(4);				
			} else if(msg.what == 3){
				//显示等待进度条
				aq.id(R.id.tv_text).text(" 正在更新数据...");
				aq.id(R.id.progressLayout).visible();					
			} else if(msg.what == 4){
				//隐藏等待进度条
				aq.id(R.id.progressLayout).gone();
			} 
		}		
	};	
	
	
	//通讯录list
	public void initList(){		
		// MyAdapter pairs these keys with the view ids by position, for example "mobile" with
		// R.id.mobile.
		String[] names = new String[] { "personName","mobile","email","deptName","position" };
		int[] ids = new int[] { R.id.name,R.id.mobile,R.id.email,R.id.depart,R.id.deptPosition };
		if(mAdapter == null) {
			MyAdapter sa = new MyAdapter(this, datalist, R.layout.show_update_item, names, ids);
			// The wrapper calls back handleItemView for each row so the check icon and the
			// optional fields can be set per row.
			mAdapter = new BaseAdapterWrapper(sa, this);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		int viewId = v.getId();
		
		switch (viewId) {

		
		case R.id.rightImage:
			//确认更新
			if(checkeds.length()!=0){
				handler.sendEmptyMessage(3);
				//choose特定联系人
				String[] ps = checkeds.split(",");
				List<ContactInfo> needlist = new ArrayList<ContactInfo>();
				for(int i=0;i<ps.length;i++){
					for(ContactInfo c :updatelist){
						String psmobile = ps[i];
						String cmobile = c.getPhoneList().get(0).number;
						String repsmobile = ValidUtil.getOnlyMobile(psmobile);
						String recmobile = ValidUtil.getOnlyMobile(cmobile);
						if(repsmobile.equals(recmobile) && repsmobile.length()>0){
							needlist.add(c);
							break;
						}
					}
				}
				// Queued after message 3, so the handler shows the progress bar before it writes
				// the contacts.
				handler.obtainMessage(2,needlist).sendToTarget();								
				
			}else{
				ToastUtil.showShortMsg(context, "请选择需要更新的联系人");
			}
			break;
		}
		
		
	}

	@Override
	public void handleItemView(final BaseAdapter adapter, final int position,View itemView, ViewGroup parent) {
		
		String mobile = datalist.get(position).get("mobile").toString();
		// Row views are recycled, so the check state is rebuilt from checkeds every time rather
		// than kept in the view.
		if(checkeds.contains(mobile)) {
			itemView.findViewById(R.id.chooseIcon).setVisibility(View.VISIBLE);
		} else {	
			itemView.findViewById(R.id.chooseIcon).setVisibility(View.GONE);			
		}
		//--空值处理
		itemView.findViewById(R.id.email).setVisibility(View.VISIBLE);
		// These views are made visible first because a recycled view may still have them hidden
		// from an earlier row.
		itemView.findViewById(R.id.depart).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.deptPosition).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.sex).setVisibility(View.VISIBLE);
		if(ValidUtil.isNullOrEmpty(""+datalist.get(position).get("email"))){
			itemView.findViewById(R.id.email).setVisibility(View.GONE);
		}
		
		if(ValidUtil.isNullOrEmpty(""+datalist.get(position).get("deptName"))){
			itemView.findViewById(R.id.depart).setVisibility(View.GONE);
		}
		if(ValidUtil.isNullOrEmpty(""+datalist.get(position).get("position"))){
			itemView.findViewById(R.id.deptPosition).setVisibility(View.GONE);
		}
		// "0" shows as male and "1" as female; any other value, including a missing one, hides the
		// sex label.
		if("0".equals(""+datalist.get(position).get("sex"))){
			((TextView)itemView.findViewById(R.id.sex)).setText("(男)");
		}else if("1".equals(""+datalist.get(position).get("sex"))){
			((TextView)itemView.findViewById(R.id.sex)).setText("(女)");
		}else{
			itemView.findViewById(R.id.sex).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The last server result; spitList reads it to find the display maps for updated contacts.
	 */
	List<Map<String, Object>> mapList = new ArrayList<>();
	@Override
	public void dataSuccess(final ResultObject result){
		
		// Runs off the main thread because it queries the phone's contacts and writes the
		// database; UI changes go through handler.
		new Thread(){
			@Override
			public void run() {
				versonPerson(result);
			}
		}.start();
		
	}
	
	/**
	 * Converts each record to a ContactInfo with a single phone and a single email, splits them
	 * with spitList, then saves every record as a Person.
	 */
	public void versonPerson(ResultObject result) {
		
		
		mapList.clear();
		mapList = result.getListMap();			
		
		List<ContactInfo> infolist = new ArrayList<ContactInfo>();
		for(int i=0;i<mapList.size();i++){
			//联系人基本信息
			Map<String,Object> map = mapList.get(i);
			String name = BaseActivity.DataParse.str(map.get("personName"));			
			ContactInfo info = new ContactInfo(name);
			info.setDeptName(BaseActivity.DataParse.str(map.get("deptName")));//部门名称
			info.setPosition(BaseActivity.DataParse.str(map.get("position")));//部门职位
			info.setShortMobile(BaseActivity.DataParse.str(map.get("shortMobile")));//短号
			//联系人电话信息
			List<ContactInfo.PhoneInfo> phoneList = new ArrayList<ContactInfo.PhoneInfo>();
			ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
			phone.number = BaseActivity.DataParse.str(map.get("mobile"));
			phoneList.add(phone);
			info.setPhoneList(phoneList);
			//联系人邮箱信息
			List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();
			ContactInfo.EmailInfo email = new ContactInfo.EmailInfo();
			email.email = BaseActivity.DataParse.str(map.get("email"));
			emailList.add(email);
			info.setEmail(emailList);
			infolist.add(info);
		}			
		
		// Must run before the database save, since it also decides which message the handler gets.
		spitList(infolist);
		//保存数据库
		List<Person> personlist = new ArrayList<Person>();
		for(Map<String,Object> map:mapList){
			Person p = new Person();
			// String concatenation turns a missing key into the text "null".
			p.userId = map.get("userId")+"";
			p.nodeId = map.get("nodeId")+"";
			p.personName = map.get("personName")+"";
			p.mobile = map.get("mobile")+"";
			p.shortNo = map.get("shortMobile")+"";
			p.pinyin = map.get("pinyin")+"";
			p.star = map.get("star")+"";
			p.departName = map.get("deptName")+"";
			p.orgId = map.get("orgId")+"";
			p.postName = map.get("position")+"";
			p.isGroup = "0";
			p.status = map.get("status")+"";
			
			personlist.add(p);
		}
		Log.e("版本联系人数据更新到客户端数据库");
		Constants.dbManager.addPersonList(personlist);
		Log.e("==============更新到APP完成===============");
		
	}
	//找出更新联系人，添加联系人
	List<ContactInfo> addlist = new ArrayList<ContactInfo>();
	/**
	 * Server contacts whose number already exists on the phone; onClick picks the confirmed ones
	 * from here.
	 */
	List< ContactInfo> updatelist = new ArrayList< ContactInfo>();
	/**
	 * For each server contact, the first phone number is normalized and compared with the first
	 * number of each phone contact. A match moves the contact to updatelist, otherwise it goes to
	 * addlist.
	 */
	public void spitList(List<ContactInfo> list){
			
		updatelist.clear();
		addlist.clear();
		// Phone contacts with no number are skipped in the loop below, so they never match.
		List< ContactInfo> locallist = contactUtil.queryContactAll();
		for(ContactInfo listinfo:list){
			boolean isADD = true;
			for(ContactInfo localinfo :locallist){
				//判断通讯录手机号是否有相同的,有更新，有添加
				if(localinfo == null || localinfo.getPhoneList()==null ||localinfo.getPhoneList().size()<=0){
					continue;
				}
				String listMobile = listinfo.getPhoneList().get(0).number;
				String localMobile = localinfo.getPhoneList().get(0).number;
				String repsmobile = ValidUtil.getOnlyMobile(listMobile);
				String recmobile = ValidUtil.getOnlyMobile(localMobile);
				if(repsmobile.equals(recmobile) && repsmobile.length()>0){
					isADD = false;
					//把本地的号码付给listinfo
					listinfo.getPhoneList().get(0).number = localMobile;
					//存放更新列表
					updatelist.add(listinfo);
					break;
				}				
			}
			//添加列表
			if(isADD){
				addlist.add(listinfo);
			}			
		}
		Log.e("SynPersonToLocal", "修改记录条数：" + updatelist.size() + "条");
		// Only updated contacts are shown; addlist is filled but no code here displays or writes
		// it.
		if(updatelist.size()>0){
			datalist.clear();
			//取出需要更新的联系人数据用于显示
			for(ContactInfo info:updatelist){
				// Spaces are stripped before normalizing so a locally formatted number still
				// matches the server's "mobile".
				String infomobile = info.getPhoneList().get(0).number.replace(" ", "");
				for(Map<String,Object> map:mapList){
					String mapmobile = map.get("mobile")+"";
					String repsmobile = ValidUtil.getOnlyMobile(infomobile);
					String recmobile = ValidUtil.getOnlyMobile(mapmobile);
					if(repsmobile.equals(recmobile) && repsmobile.length()>0){
						datalist.add(map);
						break;
					}				
				}
			}
			//设置默认选中
			for(Map<String,Object> m:datalist){
				// Every shown row starts selected, so confirming at once syncs them all.
				String mi = m.get("mobile") + "";
				checkeds = checkeds + mi + ",";
			}
				
			
			// Message 0 only builds or refreshes the adapter; datalist has already been filled on
			// this thread.
			handler.sendEmptyMessage(0);
		}else{
			//通讯录里联系人信息没有变化
			handler.sendEmptyMessage(1);
		}	
	}

}
