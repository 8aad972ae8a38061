/*
 * Builds a public-account chat's bottom menu bar from a list of maps, one equal-width item per
 * map, plus the pop-up submenus those items open. Tapping an item with no submenu either opens its
 * URL in WapViewProActivity (cmdType "3") or sends its keyword as a text message. Tapping an item
 * with a submenu goes through itemClick, which sizes and places a pop-up and passes it to the
 * host's showPop. The host activity must be a ChatBaseActivity, because every click casts to it
 * for closePop, showPop, sendChat, name and the popup state.
 */
package com.do1.minaim.activity.chat.publicNo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class DrawMenu {

	private Activity activity;
	/**
	 * Top-level entries; each map is read for "title", "subMenu" (a JSON array string), "cmdType",
	 * "url" and "keyword".
	 */
	private List<Map<String,Object>> list;
	
	public DrawMenu(Activity activity,List<Map<String,Object>> list){
		this.activity = activity;
		this.list = list;
	}
	
	/**
	 * An isSetMenu of "1" shows the turnMenu button and any other value hides it. Items get zero
	 * width with weight 1.0, so they share the bar equally.
	 */
	public View getMenu(String isSetMenu){
		View v = View.inflate(activity, R.layout.public_menu, null);
		LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
		v.findViewById(R.id.turnMenu).setOnClickListener(onclic);
		if("1".equals(isSetMenu)){		//自定义菜单
			v.findViewById(R.id.turnMenu).setVisibility(View.VISIBLE);
		}else if("2".equals(isSetMenu)){//系统菜单
			v.findViewById(R.id.turnMenu).setVisibility(View.GONE);
		}else{						    //无菜单
			v.findViewById(R.id.turnMenu).setVisibility(View.GONE);
		}
		
		for(int i=0;i<list.size();i++){
			final Map<String, Object> map = list.get(i);
			View item = View.inflate(activity, R.layout.public_menu_item, null);
			((TextView) item.findViewById(R.id.itemName)).setText(map.get("title").toString());
			// Only the last item gets the alternate background; with three entries, that is index
			// 2.
			if(i == list.size() - 1){
				item.setBackgroundResource(R.drawable.public_item_bg2);
			}
			final List<Map<String, Object>> itemList = JsonUtil.jsonArray2List(map.get("subMenu").toString());
			// The submenu arrow is hidden when the parsed submenu is null or empty. The same test
			// decides at click time whether the item acts directly or opens a pop-up.
			if(itemList ==null || itemList.size()==0){
				item.findViewById(R.id.item_img).setVisibility(View.GONE);
			}
			// The item's index is passed to itemClick so the host can tell a repeat tap on the
			// same item from a tap on another item.
			final int index = i;
			item.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 String cmdType = map.get("cmdType").toString();
					 if(itemList==null || itemList.size()==0){
						 ((ChatBaseActivity)activity).closePop();
						 if("3".equals(cmdType)){		//链接
							 String url = map.get("url").toString();
							 if(ValidUtil.isNullOrEmpty(url)){
								 ToastUtil.showLongMsg(activity, "url为空");
							 }else{
								 Intent intent = new Intent(activity, WapViewProActivity.class);
								 intent.putExtra("title", ((ChatBaseActivity)activity).name);
								 intent.putExtra("url", url);
								 activity.startActivity(intent);
							 }
						 }else{
							 String key = map.get("keyword").toString(); //发送消息
							 if(ValidUtil.isNullOrEmpty(key)){
								 ToastUtil.showLongMsg(activity, "消息内容为空");
							 }else{
								 ((ChatBaseActivity) activity).sendChat(MessageType.TYPE_TEXT, key, "");
							 }
						 }
					 }else{
						 itemClick(v,itemList,index);
					 } 
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			itemLayout.addView(item,params);
		}
		
		return v; 
	}
	
	/**
	 * The pop-up's width is the widest measured title plus 10dp, but never less than the tapped
	 * item's width. Its x is then clamped to the screen, and popbg records whether the pop-up was
	 * pinned to the left edge, pinned to the right edge, or centred over the item.
	 */
	public void itemClick(View parent,final List<Map<String, Object>> itemList,int position){
		int [] location = new int[2];
		parent.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
		System.out.println("parent--->x坐标:"+location[0]+"view--->y坐标:"+location[1]);
		View v = View.inflate(activity, R.layout.public_menu2, null);
		LinearLayout lin = (LinearLayout) v.findViewById(R.id.itemLayout);
		float maxLen = 0;
		for(int i=0;i<itemList.size();i++){
			final Map<String, Object> m = itemList.get(i);
			View cv = View.inflate(activity, R.layout.public_menu_item2, null);
			TextView textview = (TextView) cv.findViewById(R.id.itemName);
			textview.setText(m.get("title").toString());
			TextPaint paint = textview.getPaint();
			String measureText = m.get("title").toString();
			// A title over 7 characters is measured as a fixed 7-character sample instead, so a
			// long title cannot widen the pop-up beyond that sample's width.
			if(measureText.length() > 7){
				measureText = "我要报销理财通";
			}
			float comLen = paint.measureText(measureText);
			if(comLen > maxLen){
				maxLen = comLen;
			}
			// The divider is hidden under the final child only.
			cv.findViewById(R.id.itemLine).setVisibility(i == itemList.size()-1 ? View.GONE:View.VISIBLE);
			cv.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					childClick(m);
				}
			});
			lin.addView(cv);
		}
		
		maxLen = maxLen + DensityUtil.dip2px(activity, 10);
		int popbg = R.drawable.public_item_bg_middle;
		// Example: for an item 200px wide and a widest text of 150px, adding the padding gives
		// 170px, so the pop-up takes 200px and shifts 5dp left.
		if(maxLen < parent.getWidth()){
			maxLen = parent.getWidth();
			location[0] =location[0]-DensityUtil.dip2px(activity, 5);
		}else{
			// A pop-up wider than the item is centred on it. For an item at x=100 that is 200
			// wide, with maxLen 300, the excess of 100 gives x=50 and a right edge of 350, which
			// is checked against Constants.SCR_WIDTH.
			float comparaDp = maxLen-parent.getWidth();
			float x = location[0]-comparaDp/2;
			float maxX = location[0]+parent.getWidth()+comparaDp/2;
			if(x < 0){
				location[0] = 0;
				popbg = R.drawable.public_item_bg_left;
			}else if(maxX > Constants.SCR_WIDTH){
				location[0] = (int) (Constants.SCR_WIDTH-maxLen);
				popbg = R.drawable.public_item_bg_right;
			}else{
				location[0] = (int) (x-DensityUtil.dip2px(activity, 5));
				popbg = R.drawable.public_item_bg_middle;
			}
		}
		 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			       LinearLayout.LayoutParams.WRAP_CONTENT,
			       LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int) maxLen;
		lin.setLayoutParams(layoutParams);	
		((ChatBaseActivity)activity).closePop();
		// When the tapped item's pop-up is already showing (popup equals position), the tap resets
		// popup to -1 instead of showing it again, so each item toggles its own submenu.
		if(position == ((ChatBaseActivity)activity).popup && ((ChatBaseActivity)activity).popupWindow!=null && ((ChatBaseActivity)activity).popupWindow.isShowing()){
			((ChatBaseActivity)activity).popup = -1;
		}else{
			((ChatBaseActivity)activity).showPop(v,position,location[0],location[1],popbg);
		}
	}
	
	/**
	 * Applies to a submenu entry the same action as a leaf item in getMenu: cmdType "3" opens the
	 * url with the host's name as title; any other type sends a non-empty keyword as a text chat
	 * message.
	 */
	public void childClick(final Map<String, Object> m){
		 String cmdType = m.get("cmdType").toString();
		 if("3".equals(cmdType)){		//链接
			 Intent intent = new Intent(activity, WapViewProActivity.class);
			 intent.putExtra("title", ((ChatBaseActivity)activity).name);
			 intent.putExtra("url", m.get("url").toString());
			 activity.startActivity(intent);
		 }else{
			 String key = m.get("keyword").toString(); //发送消息
			 if(ValidUtil.isNullOrEmpty(key)){
				 ToastUtil.showLongMsg(activity, "消息内容为空");
			 }else{
				 ((ChatBaseActivity) activity).sendChat(MessageType.TYPE_TEXT, key, "");
			 }
		 }
	}
	
	/**
	 * Only the turnMenu id triggers an action here: the pop-up is closed and whatMenu(false) is
	 * called; other ids do nothing.
	 */
	View.OnClickListener onclic = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.turnMenu:
				((ChatBaseActivity)activity).closePop();
				((ChatBaseActivity)activity).whatMenu(false);
				break;

			default:
				break;
			}
		}
	};
}
