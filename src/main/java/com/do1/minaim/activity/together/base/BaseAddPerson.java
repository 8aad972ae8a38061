/*
 * Shows a group's members as rows of five tiles in personLayout, followed by an "add" tile and a
 * "delete" tile, and keeps those members in personList. Most screen changes go through numbered
 * messages on handler. initPersons shows progress, clears the layout and then builds either every
 * member or a random sample of eight. Each finished row is posted with message 7, and message 8
 * ends the build. Adding members goes through ChooseContactActivity by way of the static
 * Wechat.idlist. Deleting works like this: the delete tile turns on delete mode, and tapping a
 * member in that mode sends message 4, which removes the member and rebuilds the rows.
 */
package com.do1.minaim.activity.together.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaseAddPerson extends BaseActivity{
	
	/**
	 * Each map holds one member; the rendering code reads the USER_ID and PERSON_NAME keys from
	 * it.
	 */
	public List<Map<String,Object>> personList = new ArrayList<Map<String,Object>>();
	public LinearLayout personLayout;
	public Context context;
	public String MOBILE="mobile";
	public String PERSON_ID ="personId";
	public String USER_ID = "userId";
	public String PERSON_NAME="personName";
	public String SHORT_MOBILE="shortMobile";
	/**
	 * Filled in by a member tile's click just before message 4 is sent, and reset to "" once a
	 * matching member has been removed.
	 */
	public String delUserId = "";
	/**
	 * True while the delete buttons are showing; set by the delete tile and cleared by the add or
	 * delete tile.
	 */
	public boolean isDeleting = false;
	/**
	 * The member tile views from the latest build; the list is cleared at the start of each
	 * refresh so it only holds tiles now on screen.
	 */
	public List<View> delview = new ArrayList<View>();
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 is handled, and the request code is not checked.
		if(resultCode == 20){
			// The shared list replaces the members only when it is larger, so a return with the
			// same number of entries or fewer leaves personList and the layout as they were.
			if(Wechat.idlist.size() > personList.size()){
				personList.clear();
				personList.addAll(Wechat.idlist);
				handler.sendEmptyMessage(0);
			}
				
		}
	}
	
	
	
	/**
	 * Message codes: 0 rebuilds, 2 and 3 show and hide the progress layout, 4 removes delUserId, 7
	 * appends one row view, 8 finishes a build, 9 clears the layout, and 10 opens the contact
	 * chooser; 1, 5 and 6 do nothing.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				initPersons();
				
			}else if(msg.what == 1){
			
			}else if(msg.what == 2){
				aq.id(R.id.progressLayout).visible();
			}else if(msg.what == 3){
				aq.id(R.id.progressLayout).gone();
			}else if(msg.what == 4){
				// Compares user ids as strings and removes only the first match; if nothing
				// matches, the list is unchanged but is still rebuilt.
				int z = -1;
				for(int i = 0; i < personList.size(); i++)
				{
					if(delUserId.equals(personList.get(i).get(USER_ID) + ""))
					{
						z = i;
						break;
					}
				}
				if(z >= 0){
					delUserId="";
					personList.remove(z);
				}
				initPersons();
			}else if(msg.what == 5){
				
			}else if(msg.what == 6){
				
			}else if(msg.what == 7){
				aq.id(R.id.progressBar).gone();
				
				// msg.obj must be a row view built by a refresh method.
				personLayout.addView((View)msg.obj);
			}else if(msg.what == 8){
				// Message 8 is queued after every message 7 of the same build, so delete mode is
				// applied again to tiles that are already attached, and the shared chooser list is
				// then emptied.
				showOrHideDelView(isDeleting);
				Wechat.clear();
				handler.obtainMessage(3).sendToTarget();
			}else if(msg.what == 9){
				personLayout.removeAllViews();
			}else if(msg.what == 10){
				// Does the same as the add tile: it seeds Wechat.idlist with the current members,
				// sets skipClearOnce, and starts the chooser with request code 100 and "from" =
				// "1".
				if(personList!=null&&personList.size() > 0){
					 Wechat.clear();
					 Wechat.idlist.addAll(personList);
					 Wechat.skipClearOnce = true;
					 Intent i = new Intent(ActivityNames.ChooseContactActivity);
					 i.putExtra("from", "1");
					 startActivityForResult(i, 100);
					 overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
				}	
				 
			}
			
		};
	};
	
	/**
	 * Messages 2 and 9 and the posted runnable all go into the same handler queue, so they run in
	 * that order: show progress, clear the layout, then refresh.
	 */
	public void initPersons()
	{
		handler.obtainMessage(2).sendToTarget();//显示"加载中"
		handler.obtainMessage(9).sendToTarget();//移除人员布局
		
		handler.post(new Runnable() {
			public void run() {
				// The "view all" button is hidden after a full build, and also when there are
				// fewer than nine members, so later rebuilds show everyone; while the button is
				// visible the sample of eight is rebuilt.
				if(aq.id(R.id.search_all_btn).getView().getVisibility() == View.GONE)
				{
					refreshAllPersion();
				}else{
					refreshTenPersion();
				}
				
				
			}
		});
	}
	
	/**
	 * Sets every member tile's delete button and click action to match the given mode; it has to
	 * run again after each rebuild because the tiles are new views.
	 */
	public void showOrHideDelView(final boolean show)
	{
		for(View v : delview)
		{
			
			if (v != null) {

				if (show) {
					v.findViewById(R.id.delBtn).setVisibility(View.VISIBLE);
				} else {

					v.findViewById(R.id.delBtn).setVisibility(View.GONE);
				}
			}
			
			// The tag has the form "userId,personName", as written by the refresh methods; limit
			// -1 keeps empty parts, so ps[1] exists even when the name is empty.
			String[] ps = ("" + v.getTag()).split(",", -1);
			final String userId = ps[0];
			final String personName = ps[1];

			// The current user's own tile never shows a delete button, in either mode.
			if(uservo.userId.equals(userId))
			{
				v.findViewById(R.id.delBtn).setVisibility(View.GONE);
			}
			
			// The listener is replaced on each call, so the captured show value always matches the
			// latest mode: in delete mode a tap removes the member, and otherwise it opens contact
			// details.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(show)
						{
							if(uservo.userId.equals(userId))
								return;
							delUserId = userId;
							handler.obtainMessage(4).sendToTarget();
						}else
						{
							Intent intent = new Intent(ActivityNames.ContactDetailActivity);
							intent.putExtra("userId", userId);
							intent.putExtra("personName", personName);
							startActivity(intent);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		}
	}
	
	public void refreshTenPersion()//最多显示8个成员
	{
		
		personLayout.removeAllViews();//移除人员布局
		aq.id(R.id.progressBar).visible();//显示加载动画
		List<Map<String,Object>> eightPersionList = new ArrayList<Map<String,Object>>();//八个人数量的list
		
		///获取自己信息所在的map，并显示在第一位
		int pos = -1;
		// If the current user appears more than once, the last index found is the one kept.
		for (int i = 0; i < personList.size(); i++) {
			Map<String, Object> map = personList.get(i);
			if (("" + map.get(USER_ID)).equals(uservo.userId)) {
				pos = i;
			}
		}
		
		
		// Example: 5 members with the current user at index 3 gives the order self, 0, 1, 2, 4.
		if(personList.size()<9)    //不到九个人     就显示全部人员
		{
			aq.id(R.id.search_all_btn).gone();
			eightPersionList.addAll(personList);
			if (pos >= 0) {
				eightPersionList.remove(pos);
				eightPersionList.add(0, personList.get(pos));
			}
			
		}
		else
		{
		   // The count is size minus 8; for example, 12 members shows 4.
		   aq.id(R.id.search_text_view).text("点击查看全部成员("+(personList.size()-8)+")");//显示还有多少个成员
		   aq.id(R.id.search_all_btn).visible(); //显示查看全部成员按钮
		   if (pos >= 0) 	//显示自己
		   {
			   eightPersionList.add(0, personList.get(pos));
			}
		//随机生成八个成员        	
		boolean isbreak = false;
		// Draws random members until the list holds eight, and skips any whose user id is already
		// in it; the current user, if placed first, counts as one of the eight.
		while (isbreak == false) {
			int index = new Random().nextInt(personList.size() -1 );//随机获取一个成员
			boolean isSame = false;
			for(int j = 0;j < eightPersionList.size(); j++)
			{
				if(personList.get(index).get(USER_ID).toString().equals(eightPersionList.get(j).get(USER_ID).toString()))
				{
					isSame = true;
				}
			}
			if(!isSame){
				eightPersionList.add(personList.get(index));
			}
			if(eightPersionList.size() > 7)
			{
				isbreak = true;	
			}
		}
		}
		
		
		
		
		delview.clear();
		int rowCount = 0;//item的行数
		int row_add = 2;//最后添加两个 增加项目 增加一行
		// rowCount is (n + 2) / 5 rounded up, where the 2 stands for the add and delete tiles; for
		// example, 8 members gives 10 tiles and 2 rows, and 9 members gives 11 tiles and 3 rows.
		if((eightPersionList.size()+row_add)%5 == 0)
		{
			rowCount = (eightPersionList.size()+row_add)/5;
		}else{
			rowCount = (eightPersionList.size()+row_add)/5+1;
		}
		
		int[] layouts = {R.id.layout1,R.id.layout2,R.id.layout3,R.id.layout4,R.id.layout5};
		int[] names = {R.id.name1,R.id.name2,R.id.name3,R.id.name4,R.id.name5};
		int[] logo = {R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5};
		
		for(int i = 0; i < rowCount; i++)
		{
			View v = View.inflate(context, R.layout.set_item1, null);
			AQuery itemAq = new AQuery(v);
			for(int j=0;j<names.length;j++)
			{
				// Tile number 5·i + j: below n it is a member, at n the add tile, at n+1 the
				// delete tile, and above that hidden; with n = 8, tiles 8 and 9 are add and
				// delete.
				int position = names.length * i + j;
				
				if(position < eightPersionList.size())//小于list的大小 添加成员
				{
					
				
				itemAq.id(names[j]).text(eightPersionList.get(position).get(PERSON_NAME)+"");
				String userId = eightPersionList.get(position).get(USER_ID)+"";
				String personName = eightPersionList.get(position).get(PERSON_NAME)+"";
				final View dview =v.findViewById(layouts[j]);	
				// The tag format that showOrHideDelView splits on the comma.
				dview.setTag(userId + "," + personName);
				delview.add(dview);
				ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), itemAq.id(logo[j]).getImageView(), R.drawable.logo_default, true);
				
				}
				else if(position == eightPersionList.size())//来添加
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).tag(0);
					itemAq.id(logo[j]).background(R.drawable.add_person);
					itemAq.id(names[j]).text("添加").visible();
					itemAq.id(logo[j]).clicked(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// In delete mode a tap on "add" only leaves delete mode; it does not
							// open the chooser.
							if(isDeleting)
							{
								isDeleting = false;
								showOrHideDelView(false);
							}else{
								if(personList != null && personList.size() > 0)
								 {
									 Wechat.clear();
									 Wechat.idlist.addAll(personList);
									 Wechat.skipClearOnce = true;
									 Intent intent = new Intent(ActivityNames.ChooseContactActivity);
									 intent.putExtra("from", "1");
									 startActivityForResult(intent, 100);
									 overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
								 }
							}
						}
					});
				}
				else if(position == eightPersionList.size()+1)//删除人
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).tag(1);
					itemAq.id(logo[j]).background(R.drawable.del_person);
					itemAq.id(names[j]).text("删除").visible();
					itemAq.id(logo[j]).clicked(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Log.e("======点击删除按钮======");
							// The logo tag starts at 1 and switches between 1 and 2, so taps
							// alternate between entering and leaving delete mode.
							if("1".equals(v.getTag()+""))
							{
								isDeleting  = true;
								v.setTag(2);
								showOrHideDelView(true);//显示小叉叉
							}else{
								isDeleting = false;
								v.setTag(1);
								showOrHideDelView(false);//隐藏小叉叉
							}
							
						}
					});
				}
				else
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).gone();
				}
			}
			// Rows are posted rather than added directly, so they reach personLayout in build
			// order after the current message has finished.
			handler.obtainMessage(7,v).sendToTarget();//将项目的view添加进LinearLayout中	
		}
		
		// Queued after all the row messages, so the delete mode setup sees every new tile.
		handler.obtainMessage(8).sendToTarget();
		
	}
		
		
	
	/**
	 * Draws every member; unlike the sample of eight, it reorders personList itself so that the
	 * current user comes first.
	 */
	public void refreshAllPersion()
	{
		aq.id(R.id.search_all_btn).gone();
		
		personLayout.removeAllViews();//移除人员布局
		aq.id(R.id.progressBar).visible();//显示加载动画
		
		int pos = -1;
		aq.id(R.id.search_all_btn).gone();
		//----将自己的信息显示在第一个位置---//
		Map<String,Object> myMap = new HashMap<String,Object>();
		for (int i = 0; i < personList.size(); i++) {
			Map<String, Object> map = personList.get(i);
			if (("" + map.get(USER_ID)).equals(uservo.userId)) {
				pos = i;
				myMap = personList.get(i);
			}
		}
		if (pos >= 0) {
			personList.remove(pos);
			// With the current user at index 3 of five, the list becomes self, 0, 1, 2, 4.
			personList.add(0, myMap);//add(0,object)  index 为0时插入的是在第一个
		}
		
		
		delview.clear();
		int rowCount = 0;//item的行数
		int row_add = 2;//最后添加两个 增加项目 增加一行
		// Uses the same rounded-up row count as the sample layout; for example, 13 members gives
		// 15 tiles and exactly 3 rows.
		if((personList.size()+row_add)%5 == 0)
		{
			rowCount = (personList.size()+row_add)/5;
		}else{
			rowCount = (personList.size()+row_add)/5+1;
		}
		
		int[] layouts = {R.id.layout1,R.id.layout2,R.id.layout3,R.id.layout4,R.id.layout5};
		int[] names = {R.id.name1,R.id.name2,R.id.name3,R.id.name4,R.id.name5};
		int[] logo = {R.id.image1,R.id.image2,R.id.image3,R.id.image4,R.id.image5};
		
		for(int i = 0; i < rowCount; i++)
		{
			View v = View.inflate(context, R.layout.set_item1, null);
			AQuery itemAq = new AQuery(v);
			for(int j=0;j<names.length;j++)
			{
				int position = names.length * i + j;
				
				if(position < personList.size())//小于list的大小 添加成员
				{
				
				itemAq.id(names[j]).text(personList.get(position).get(PERSON_NAME)+"");
				String userId = personList.get(position).get(USER_ID)+"";
				String personName = personList.get(position).get(PERSON_NAME)+"";
				final View dview =v.findViewById(layouts[j]);	
				dview.setTag(userId + "," + personName);
				delview.add(dview);
				ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), itemAq.id(logo[j]).getImageView(), R.drawable.logo_default,true);
				
				}
				else if(position == personList.size())//来添加
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).tag(0);
					itemAq.id(logo[j]).background(R.drawable.add_person);
					itemAq.id(names[j]).text("添加").visible();
					itemAq.id(logo[j]).clicked(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Unlike the sample layout, this tile opens the chooser without
							// checking that personList is non-empty.
							if(isDeleting)
							{
								isDeleting = false;
								showOrHideDelView(false);
							}
							else
							{
								 Wechat.clear();
								 Wechat.idlist.addAll(personList);
								 Wechat.skipClearOnce = true;
								 Intent intent = new Intent(ActivityNames.ChooseContactActivity);
								 intent.putExtra("from", "1");
								 startActivityForResult(intent, 100);
								 overridePendingTransition(R.anim.activity_open, R.anim.activity_pause);
							
							}
							
						}
					});
				}
				else if(position == personList.size()+1)//删除人
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).tag(1);
					itemAq.id(logo[j]).background(R.drawable.del_person);
					itemAq.id(names[j]).text("删除").visible();
					itemAq.id(logo[j]).clicked(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							Log.e("======点击删除按钮======");
							// The tag starts at 1 and alternates with 2 on each tap, the same as
							// in the sample layout.
							if("1".equals(v.getTag()+""))
							{
								isDeleting  = true;
								v.setTag(2);
								showOrHideDelView(true);
							}else{
								
								v.setTag(1);
								isDeleting = false;
								showOrHideDelView(false);
							}
							
						}
					});
				}
				else
				{
					itemAq.id(names[j]).gone();
					itemAq.id(logo[j]).gone();
				}
			}
			handler.obtainMessage(7,v).sendToTarget();//将项目的view添加进LinearLayout中				
		}
		// Runs after every row has been posted, so delete mode is applied to the finished set of
		// tiles.
		handler.obtainMessage(8).sendToTarget();
		
	}
}
