/*
 * A "new friends" screen that lists friend applications sent by the user, applications received
 * from others and, when enabled, system-recommended contacts. onCreate sends a LIST_ROSTER_APPLY
 * request, and response rebuilds the shared datalist from the reply, binds it through initList and
 * then posts message 1. handleMsg turns that message into a background suggestion lookup, and the
 * RECOMMEND_ROSTER reply stores suggestions in the database and posts message 0 to prepend them to
 * the list. Add and agree actions record the affected row in rPostion, which the ADD_ROSTER and
 * HANDLE_APPLY_ROSTER branches of response later update in place.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.SuggestVo;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.SimpleAdapterAdvance;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的朋友
 */

public class FriendsActivity extends FriendsBase {

    private BaseAdapterWrapper mAdapter;
    private ListView listview;
    private Context context;

    /**
     * Renders one row and rebinds its click listeners on every call. Each row's type value is set
     * in response or the stored suggestions: "1" for an application the user sent, "0" for one
     * received, "-1" for a system suggestion.
     */
    BaseAdapterWrapper.ItemViewHandler itemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
        @Override
        public void handleItemView(BaseAdapter adapter, final int position, View itemView, ViewGroup parent) {
            final String userId = datalist.get(position).get("showUserId").toString();

            // logo
            ImageView iv = (ImageView) itemView.findViewById(R.id.logo);
            ImageViewTool.getIndexAsyncImageBg(getUserLogoUrl(userId), iv, 0, true, 8, false);

            String desc = datalist.get(position).get("userMsg").toString();
            TextView view = (TextView) itemView.findViewById(R.id.desc);
            // The adapter has already bound userMsg to R.id.desc; this overrides it with a default
            // text when the value is empty.
            view.setText(ValidUtil.isNullOrEmpty(desc) ? "请求添加为好友" : desc);

            String agree = datalist.get(position).get("agree").toString();
            // type is compared as a string because response stores it as an Integer, whose
            // toString gives "1".
            boolean type = "1".equals(datalist.get(position).get("type").toString());
            TextView tv = (TextView) itemView.findViewById(R.id.status);
            // agree "9" means pending: a sent application shows a waiting label, while a received
            // one shows the agree button instead.
            if ("9".equals(agree)) { // 待验证
                if (type) { // 等待验证
                    itemView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.btnAgree).setVisibility(View.GONE);
                    itemView.findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    tv.setText("等待验证");
                } else {
                    // 同意
                    itemView.findViewById(R.id.status).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.btnAgree).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    itemView.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The agree button passes the row position to dealFriend2List; the
                            // HANDLE_APPLY_ROSTER branch of response later updates the row at
                            // rPostion.
                            dealFriend2List(position);
                        }
                    });
                }
            } else {
                itemView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.btnAgree).setVisibility(View.GONE);
                itemView.findViewById(R.id.btnAdd).setVisibility(View.GONE);
                // The same agree code reads differently by direction: for example agree "2" on a
                // sent application shows "等待验证", while on a received one it shows "已忽略".
                if ("0".equals(agree)) {
                    tv.setText(type ? "已添加" : "已同意");
                } else if ("1".equals(agree)) {
                    tv.setText("已拒绝");
                } else if ("2".equals(agree)) {
                    tv.setText(type ? "等待验证" : "已忽略");
                } else if ("3".equals(agree)) {
                    tv.setText("已添加");
                } else if ("9".equals(agree)) {
                    itemView.findViewById(R.id.btnAgree).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.status).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.btnAdd).setVisibility(View.GONE);
                } else if ("-1".equals(agree)) {
                    // agree "-1" is what stored suggestions carry, so only suggestion rows get the
                    // add button.
                    itemView.findViewById(R.id.btnAgree).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.status).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                }
            }

            // 头象和添加点击
            itemView.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String userId = datalist.get(position).get("showUserId") + "";
                    String personName = datalist.get(position).get("showPersonName") + "";
                    String desc = datalist.get(position).get("userMsgList") + "";
                    String type = datalist.get(position).get("type") + "";
                    String from = datalist.get(position).get("from") + "";
                    Intent intent = new Intent(ActivityNames.FriendsDetailActivity);
                    intent.putExtra("userId", userId);
                    intent.putExtra("personName", personName);
                    // 系统推荐的好友不带申请信息
                    if (!"-1".equals(type)) {
                        intent.putExtra("desc", desc);
                        intent.putExtra("from", from);
                        intent.putExtra("type", type);
                    }
                    startActivity(intent);
                }
            });

            itemView.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String rosterNeedApply = datalist.get(position).get("rosterNeedApply") + "";
                    // 需验证
                    if ("0".equals(rosterNeedApply)) {
                        Intent intent = new Intent(context, FriendValidActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    } else {
                        // rPostion must point at this row when the ADD_ROSTER reply arrives,
                        // because response marks that index as added.
                        rPostion = position;
                        add(userId);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);
        context = this;
        aq = new AQuery(this);
        // The header's right button, R.id.rightImage, opens the search screen through onClick.
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "新的朋友", R.drawable.btn_contact_head2, "添加", null, null);
        // initItems runs before the first request so the refresh flag is already false when
        // onResume first runs.
        initItems();
        requestList();

        // Stored suggestions are deleted when the screen opens; new ones are written again by the
        // RECOMMEND_ROSTER branch of response.
        Constants.dbManager.getChild1().delSuggest();
    }

    /**
     * 获取通讯录好友
     */
    void suggest() {
        // Runs off the UI thread; the list from importToApp is passed straight to
        // getServerSuggest.
        new Thread() {
            @Override
            public void run() {

                JSONArray param = importToApp();

                getServerSuggest(param);
            }
        }.start();

    }

    /**
     * The progress overlay shown here is hidden at the start of response, whatever command the
     * reply carries.
     */
    void requestList() {
        aq.id(R.id.progressLayout).visible();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Constants.sessionManager.send(ReceiviType.LIST_ROSTER_APPLY, getCmdId(), BroadcastType.Friends, dataMap);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set after a successful ADD_ROSTER and reset here, so returning to the screen
        // reloads the list once instead of on every resume.
        if (StaticUtil.isNeedRefleshFriends) {
            StaticUtil.isNeedRefleshFriends = false;
            requestList();
        }
    }

    void initItems() {
        // Cleared here so the onResume that follows onCreate does not repeat the request onCreate
        // already sent.
        StaticUtil.isNeedRefleshFriends = false;
        ListenerHelper.bindOnCLickListener(this, this, R.id.rightImage);

        // FRIENDID is reset to an empty string and committed so the change is persisted.
        Constants.sharedProxy.putString(ShareType.FRIENDID, "");
        Constants.sharedProxy.commit();

        listview = aq.id(R.id.listview).getListView();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String userId = datalist.get(position).get("showUserId") + "";
                String personName = datalist.get(position).get("showPersonName") + "";
                String desc = datalist.get(position).get("userMsgList") + "";
                String type = datalist.get(position).get("type") + "";
                String from = datalist.get(position).get("from") + "";
                Intent intent = new Intent(ActivityNames.FriendsDetailActivity);
                intent.putExtra("userId", userId);
                intent.putExtra("personName", personName);
                intent.putExtra("desc", desc);
                intent.putExtra("from", from);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化列表
     */
    void initList() {
        if (datalist != null && datalist.size() > 0) {
            aq.id(R.id.nullText).gone();
            aq.id(R.id.listview).visible();
            if (null == mAdapter) {
                String[] from = { "showPersonName", "userMsg" };
                int[] to = { R.id.name, R.id.desc };
                SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(context, datalist, R.layout.friend_list_item, from, to);
                mAdapter = new BaseAdapterWrapper(simpleAdapter, itemViewHandler);
                listview.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            aq.id(R.id.nullText).visible();
            aq.id(R.id.listview).gone();
        }
    }

    // 添加到联系人
    public void add(String userId) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // optType 0 and the user id as focusId form the ADD_ROSTER request; the reply is handled
        // in response.
        paramMap.put("optType", 0);
        paramMap.put("focusId", userId);

        send(ReceiviType.ADD_ROSTER, getCmdId(), BroadcastType.Friends, paramMap);
    }

    @Override
    public void response(int requestId, ResultObject result) {
        aq.id(R.id.progressLayout).gone();
        if (ReceiviType.LIST_ROSTER_APPLY.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                // The list is cleared before rebuilding so a refresh does not duplicate rows; sent
                // applications are added first, then received ones.
                datalist.clear();
                List<Map<String, Object>> receiveList = JsonUtil.jsonArray2List(result.getDataMap().get("myApplys").toString());
                for (Map<String, Object> recMap : receiveList) {
                    // Both user-facing keys, showPersonName and showUserId, are copied from
                    // direction-specific keys so the row renderer reads one set of names.
                    recMap.put("type", 1);
                    recMap.put("showPersonName", recMap.get("focusPersonName"));
                    recMap.put("showUserId", recMap.get("focusId"));
                    if (AssertUtil.isEmpty(recMap.get("userMsg"))) {
                        recMap.put("userMsg", "请求添加TA为好友");
                    }
                    recMap.put("from", 1);
                }
                datalist.addAll(receiveList);

                List<Map<String, Object>> requestList = JsonUtil.jsonArray2List(result.getDataMap().get("rosterApplys").toString());
                for (Map<String, Object> reqMap : requestList) {
                    reqMap.put("type", 0);

                    // A received application still pending (agree "9") gets from 0; any other
                    // state gets from 1.
                    if ("9".equals(reqMap.get("agree"))) {
                        reqMap.put("from", 0);
                    } else {
                        reqMap.put("from", 1);
                    }
                    reqMap.put("showPersonName", reqMap.get("applyPersonName"));
                    reqMap.put("showUserId", reqMap.get("userId"));
                    if (AssertUtil.isEmpty(reqMap.get("userMsg"))) {
                        reqMap.put("userMsg", "请求添加您为好友");
                    }
                }
                datalist.addAll(requestList);

                initList();
                // Message 1 starts the suggestion lookup only after the applications are bound, so
                // handleMsg can later prepend suggestions to a filled list.
                handler.sendEmptyMessage(1);
            }
        } else if (ReceiviType.HANDLE_APPLY_ROSTER.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                JSONObject obj = (JSONObject) result.getDataMap().get("rosterApply");
                Log.e("处理好友成功：" + obj.optString("agree"));
                // The server's new agree value is written into the row at rPostion; any result
                // other than "3" also sets from to 1.
                datalist.get(rPostion).put("agree", obj.optString("agree"));
                if (!"3".equals(obj.optString("agree"))) {
                    datalist.get(rPostion).put("from", 1);
                }
                // Reset to -1 once used, so the index is not reused by a later reply.
                rPostion = -1;
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        } else if (ReceiviType.RECOMMEND_ROSTER.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                List<Map<String, Object>> suggestlist = JsonUtil.jsonArray2List(result.getDataMap().get("recommendRosters").toString());

                // Each recommendation is saved with agree and type "-1" and a fixed message, so it
                // later renders as a suggestion row with an add button.
                for (Map<String, Object> map : suggestlist) {
                    SuggestVo vo = new SuggestVo();
                    vo.agree = "-1";
                    vo.type = "-1";
                    vo.userMsg = "系统推荐好友";
                    vo.showUserId = map.get("userId").toString();
                    vo.showPersonName = map.get("personName").toString();
                    vo.mobile = map.get("mobile").toString();
                    vo.status = "1";

                    Constants.dbManager.getChild1().addSuggestByDel(vo);
                }
                // Message 0 makes handleMsg read the stored suggestions back and show them.
                handler.obtainMessage(0).sendToTarget();
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        } else if (ReceiviType.ADD_ROSTER.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                StaticUtil.isNeedRefleshContact = true;
                StaticUtil.isNeedRefleshFriends = true;
                // agree "3" makes the row renderer show "已添加" and hide the add button.
                datalist.get(rPostion).put("agree", "3");
                rPostion = -1;
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // When NEED_SUGGEST_FRIEND is false both messages are ignored, so the screen shows only
        // applications.
        if (Constants.NEED_SUGGEST_FRIEND) {
            if (msg.what == 0) {
                List<Map<String, Object>> list = Constants.dbManager.getChild1().querySuggestMap(1);
                if (list != null && list.size() > 0) {
                    // Suggestions are inserted at index 0, so they appear above all applications.
                    datalist.addAll(0, list);
                    initList();
                }
            } else if (msg.what == 1) {
                suggest();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first; this class only adds the search screen for
        // R.id.rightImage, which initItems bound to this listener.
        super.onClick(v);
        if (v.getId() == R.id.rightImage) {
            Intent intent = new Intent(context, FriendSearchActivity.class);
            startActivity(intent);
        }
    }
}
