/*
 * Shows the user's service accounts in one list, with followed accounts first and the others after
 * them. onCreate sets up the row click handler and calls fillData, which clears the list and sends
 * a LIST_PUBLIC_USER request from a background thread. The reply arrives in response, which posts
 * to the main-thread handler, rebuilds datalist from the "attention" and "other" JSON arrays and
 * calls initList to create or refresh the adapter. Each row map carries a "showTip" flag that
 * itemViewHandler reads to draw the group header. onResume fetches again whenever a shared static
 * flag asks for it.
 */
package com.do1.minaim.activity.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面描述: 公众号列表界面
 * 
 */
public class PublicNoActivity extends BaseActivity {
    /**
     * Backing list shared by the adapter, the click listener and itemViewHandler; it is cleared
     * and refilled in place, never reassigned, because the adapter keeps this same list object.
     */
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    private BaseAdapterWrapper adapter;
    private ListView listview;
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_no);
        context = this;
        aq = new AQuery(this);
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "服务号", 0, "", null, null);
        initItems();
        fillData();
    }
    
    @Override
    protected void onResume() {
	    super.onResume();
	    // The flag is static and shared with other screens, and it is reset before fetching so one
	    // request for a refresh causes one fetch.
	    if(StaticUtil.isNeedRefleshPublic){
	    	StaticUtil.isNeedRefleshPublic = false;
	    	fillData();
	    }
    }
    
    public void initItems() {
        listview = aq.id(R.id.listview).getListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int position, long arg3) {
            	// With appType "3" a tap opens the chat directly and closes this list; otherwise
            	// it opens the settings screen for the tapped account.
            	if("3".equals(Constants.appType)){
            		String targetId = datalist.get(position).get("publicId").toString();
            		Intent intent = new Intent(ActivityNames.Chat2Activity);
		        	intent.putExtra("chatId", createChatId(targetId));
		        	intent.putExtra("targetId", targetId);
		    		intent.putExtra("name", datalist.get(position).get("publicName").toString());
		    		intent.putExtra("isGroupChat", "3");
		    		// CLEAR_TOP closes any activities above an existing instance of the chat
		    		// screen in this task instead of stacking a new one on them.
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(intent);
		    		finish();
            	}else{
            		Intent intent = new Intent(context, MessageCenterSettingActivity.class);
                	intent.putExtra("targetId", datalist.get(position).get("publicId").toString());
                	intent.putExtra("targetName", datalist.get(position).get("publicName").toString());
                	intent.putExtra("isGroupChat", "3");
                	// Each key read here must exist in the row map, because toString is called on
                	// its value.
                	intent.putExtra("picUri", datalist.get(position).get("picUri").toString());
                	intent.putExtra("accountType", datalist.get(position).get("accountType").toString());
                	intent.putExtra("attention", datalist.get(position).get("attention").toString());
                	intent.putExtra("mustAttention", datalist.get(position).get("mustAttention").toString());
                	startActivity(intent);
            	}
            }
        });
    }
    
    public void initList() {
        // The adapter is built only on the first call; later calls just notify, which works
        // because datalist is refilled in place.
        if (adapter == null) {
            String[] from = { "publicName" };
            int[] to = { R.id.name };
            SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(context, datalist, R.layout.public_no_list_item,
                    from, to);
            adapter = new BaseAdapterWrapper(simpleAdapter, itemViewHandler);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    
    BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
        public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
            // "1" marks the first followed account and "2" marks the first other account, while
            // every later row has "0". For example, 2 followed and 1 other give flags 1, 0, 2, so
            // only rows 0 and 2 get a header text.
            String showTip = datalist.get(position).get("showTip").toString();
            if ("1".equals(showTip)) {
                ((TextView) itemView.findViewById(R.id.tipName)).setText("已关注服务号");
                itemView.findViewById(R.id.tip).setVisibility(View.GONE);
            } else if ("2".equals(showTip)) {
                ((TextView) itemView.findViewById(R.id.tipName)).setText("未关注服务号");
                itemView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.tip).setVisibility(View.GONE);
            }
            String publicId = datalist.get(position).get("publicId").toString();
            ImageView iv = (ImageView)itemView.findViewById(R.id.logo);
            // The logo loads asynchronously, and the public_logo drawable is used as its default.
            ImageViewTool.getAsyncImageBg(getPublicLogo(publicId), iv,R.drawable.public_logo,true,8,false);
        }
    };
    /**获取服务号列表*/
    public void fillData() {
        // Old rows are cleared and the list redrawn before the request, so stale entries are not
        // shown while the reply is pending.
        datalist.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The request is sent from a worker thread so the main thread does not wait on it.
        new Thread() {
            public void run() {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("orgId", uservo.orgId);
                dataMap.put("userId", uservo.userId);
                dataMap.put("nodeId", "");
                send(ReceiviType.LIST_PUBLIC_USER, getCmdId(), BroadcastType.PublicNo, dataMap);
            }
        }.start();
    }
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
        };
    };
    @Override
    public void response(int requestId, final ResultObject result) {
        super.response(requestId, result);
        // The rebuild is posted to the handler, which was created on the main thread, so datalist
        // and the adapter are only changed there.
        handler.post(new Runnable() {
            public void run() {
                String attention = result.getDataMap().get("attention").toString();
                List<Map<String, Object>> attlist = JsonUtil.jsonArray2List(attention);
                String other = result.getDataMap().get("other").toString();
                List<Map<String, Object>> otherlist = JsonUtil.jsonArray2List(other);
                // The list is cleared again here so that a second reply replaces the rows rather
                // than adding to them.
                datalist.clear();
                if (attlist != null && attlist.size() > 0) {
                    for (int i = 0; i < attlist.size(); i++) {
                        // Only the first entry of each group gets the group flag, so only the
                        // first entry of a group shows the header.
                        if (i == 0) {
                            attlist.get(i).put("showTip", "1");
                        } else {
                            attlist.get(i).put("showTip", "0");
                        }
                        datalist.add(attlist.get(i));
                    }
                }
                if (otherlist != null && otherlist.size() > 0) {
                    for (int i = 0; i < otherlist.size(); i++) {
                        if (i == 0) {
                            otherlist.get(i).put("showTip", "2");
                        } else {
                            otherlist.get(i).put("showTip", "0");
                        }
                        datalist.add(otherlist.get(i));
                    }
                }
                // This creates the adapter on the first reply and only refreshes it on later
                // replies.
                initList();
            }
        });
    }
}
