/*
 * Shows a colleague's or friend's detail page and lets the user chat, call, send SMS, add the
 * person or answer their friend request. onCreate stores the intent extras first, because
 * initItems reads them to prepare the header text, buttons, avatar and click bindings; it then
 * calls getUserInfo. When the USER_INFO reply arrives, response stores the server map in dataMap
 * and setInfo fills the fields. The roster replies write relationship codes into that same
 * dataMap, and setMenuBtn redraws the buttons from those codes. onExecuteSuccess appends extra
 * sections, built from a JSON "content" array, to addLayout; each row in them opens its url in a
 * web view.
 */
package com.do1.minaim.activity.contact.addfriends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.do1.common.util.AssertUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.util.StaticUtil;
import com.do1.minaim.activity.invite.CallUtil;
import com.do1.minaim.activity.me.personal.PersonalPhotoActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.session.ReceiviType;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好友详细资料页面
 */
public class FriendsDetailActivity extends FriendsBase {


    /**
     * When true, initItems calls fillData directly; when false it shows a tip dialog instead of
     * filling data.
     */
    public boolean CTL_INITITEM_FILLDATA = true;
    /**
     * When true, initItems hides the short-number row and its divider line.
     */
    public boolean CTL_SHOWSHORT = true;
    /**
     * When true, initItems hides the address row and its divider; it is false by default, so that
     * row stays visible.
     */
    public boolean CTL_SHOWADDR = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friends_detail);
        this.context = this;
        this.aq = new AQuery(this);
        // 设置通用标题
        this.setHeadView(findViewById(R.id.headLayout),
                R.drawable.btn_back, "", "详细资料", R.drawable.message_btn_more, "", null, this);
        // A missing extra becomes "" rather than null, so userId.equals(...) in initItems cannot
        // be called on null; type and from may stay null and are only compared null-safely.
        this.userId = getIntent().getStringExtra("userId") != null ? getIntent().getStringExtra("userId") : "";
        this.personName = getIntent().getStringExtra("personName") != null ? getIntent().getStringExtra("personName") : "";
        this.desc = getIntent().getStringExtra("desc") != null ? getIntent().getStringExtra("desc") : "";
        this.type = getIntent().getStringExtra("type");
        this.from = getIntent().getStringExtra("from");
        // initItems must run before getUserInfo because it caches addLayout and shows default
        // button states that later replies change.
        this.initItems();
        this.getUserInfo();
    }

    void initItems() {
        //描述处理
        if (!AssertUtil.isEmpty(desc)) {
            String name = personName;
            // With type "1" the prefix is the logged-in user's name from uservo instead of the
            // passed personName.
            if ("1".equals(type)) {
                name = uservo.personName;
            }
            desc = name + "：" + desc.replace("#;#", "<br>" + name + "：");
            aq.id(R.id.tv_request_desc).visible();
            aq.id(R.id.tv_request_desc).text(Html.fromHtml(desc));
        }

        // All three action buttons start hidden; replies and setMenuBtn reveal the ones that
        // apply.
        aq.id(R.id.btn_send).gone();
        aq.id(R.id.btn_agree).gone();
        aq.id(R.id.btn_add_friend).gone();
        addLayout = (LinearLayout) this.findViewById(R.id.addLayout);
        aq.id(R.id.tv_name).text(personName);
        aq.id(R.id.tv_otherName).gone();
        // 绑定点击监听
        ListenerHelper.bindOnCLickListener(this, this, R.id.btn_send,
                R.id.btn_add_friend, R.id.btn_agree, R.id.iv_call, R.id.iv_call_short, R.id.iv_sms, R.id.iv_sms_short, R.id.imageView);
        if (!CTL_INITITEM_FILLDATA) {
            showTipDialog();
        } else {
            fillData();
        }
        if (CTL_SHOWSHORT) {
            aq.id(R.id.rv_short).gone();
            aq.id(R.id.shortline).gone();
        }

        if (CTL_SHOWADDR) {
            aq.id(R.id.rv_addr).gone();
            aq.id(R.id.addrline).gone();
        }

        boolean isWifiNet = NetHelper.isWifiNet(this);
        // The image helper gets a different numeric argument by network type: -98 on Wi-Fi, 10
        // otherwise.
        ImageViewTool.getAsyncImageBg(this.getUserLogoUrl(userId), aq.id(R.id.imageView).getImageView(), R.drawable.logo_card_default, true, isWifiNet ? -98 : 10, false);
        //查看自己的资料时隐藏发送区域和菜单按钮
        if (userId.equals(uservo.userId)) {
            aq.id(R.id.sendLayout).gone();
            aq.id(R.id.rightImage).gone();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onExecuteSuccess(int requestId, ResultObject resultObject) {
        super.onExecuteSuccess(requestId, resultObject);
        // "content" is a JSON array of sections; each section's "model" is an array of rows with
        // title, showName and url.
        String json = resultObject.getDataMap().get("content").toString();
        final List<Map<String, Object>> listMap = JsonUtil
                .jsonArray2List(json);
        for (int i = 0; i < listMap.size(); i++) {
            // Each section is inflated from personal_item0, and its rows are added to that
            // section's itemLayout.
            View vmodel = View.inflate(context, R.layout.personal_item0, null);
            LinearLayout itemLayout = (LinearLayout) vmodel
                    .findViewById(R.id.itemLayout);
            final List<Map<String, Object>> modelList = JsonUtil
                    .jsonArray2List(listMap.get(i).get("model").toString());
            for (int j = 0; j < modelList.size(); j++) {
                // A final copy of j, so each click listener reads its own row rather than the
                // loop's last value.
                final int pos = j;
                // Rows in the first section use personal_item1; rows in every later section use
                // personal_item2.
                View v = View.inflate(context, i == 0 ? R.layout.personal_item1
                        : R.layout.personal_item2, null);
                ((TextView) v.findViewById(R.id.title)).setText(modelList
                        .get(j).get("title").toString());
                ((TextView) v.findViewById(R.id.showName)).setText(modelList
                        .get(j).get("showName").toString());
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = modelList.get(pos).get("url").toString();
                        // A row with a null or empty url does nothing on click.
                        if (!ValidUtil.isNullOrEmpty(url)) {
                            Intent intent = new Intent(
                                    FriendsDetailActivity.this.context,
                                    WapViewProActivity.class);
                            intent.putExtra("url", modelList.get(pos).get("url")
                                    .toString());
                            intent.putExtra("title",
                                    modelList.get(pos).get("title").toString());
                            FriendsDetailActivity.this.startActivity(intent);
                        }
                    }
                });
                // Only the last row of each section hides its divider.
                if (j == modelList.size() - 1) {
                    v.findViewById(R.id.line).setVisibility(View.GONE);
                }
                itemLayout.addView(v);
            }
            addLayout.addView(vmodel);
        }
    }

    @Override
    public void response(final int actionId, final ResultObject result) {
        super.response(actionId, result);
        // 获取用户信息
        if (ReceiviType.USER_INFO.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                // dataMap is replaced by the server's map; setInfo reads its "user" entry, and the
                // roster branches below write into it.
                dataMap = result.getDataMap();
                setInfo();
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        } else if (ReceiviType.APPLY_ROSTER.equals(result.getCmdType())) {//申请通讯录
            if (result.isSuccess()) {
                ToastUtil.showShortMsg(this, "你已经成功添加对方为好友");
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        } else if (ReceiviType.HANDLE_APPLY_ROSTER.equals(result.getCmdType())) {//处理通讯录
            if (result.isSuccess()) {
                ToastUtil.showShortMsg(this, result.getDesc());
                aq.id(R.id.btn_agree).gone();
                aq.id(R.id.btn_send).visible();
                // A non-empty type sets the flag that asks the friends list to refresh.
                if (!AssertUtil.isEmpty(type)) {
                    StaticUtil.isNeedRefleshFriends = true;
                }
                // The agree code sets the relationship codes: "3" makes both directions "2" and
                // flags the contacts for refresh, "0" sets rosterUserToMe to "2", "1" sets it to
                // "4", "2" sets it to "0". Any other value leaves dataMap unchanged, but
                // setMenuBtn still runs.
                JSONObject obj = (JSONObject) result.getDataMap().get("rosterApply");
                if ("3".equals(obj.optString("agree"))) {
                    StaticUtil.isNeedRefleshContact = true;
                    dataMap.put("rosterMeToUser", "2");
                    dataMap.put("rosterUserToMe", "2");
                } else if ("0".equals(obj.optString("agree"))) {
                    dataMap.put("rosterUserToMe", "2");
                } else if ("1".equals(obj.optString("agree"))) {
                    dataMap.put("rosterUserToMe", "4");
                } else if ("2".equals(obj.optString("agree"))) {
                    dataMap.put("rosterUserToMe", "0");
                }
                setMenuBtn();
            }
        } else if (ReceiviType.ADD_ROSTER.equals(result.getCmdType())) {
            if (result.isSuccess()) {
                ToastUtil.showShortMsg(this, "你已经成功添加对方为好友");
                StaticUtil.isNeedRefleshContact = true;
                StaticUtil.isNeedRefleshFriends = true;
                // Both directions become "2", the same state as agree "3", so a later add-friend
                // click sees rosterUserToMe as "2".
                dataMap.put("rosterMeToUser", "2");
                dataMap.put("rosterUserToMe", "2");
                aq.id(R.id.row1).visible();
                aq.id(R.id.row2).visible();
                aq.id(R.id.btn_send).visible();
                aq.id(R.id.tv_request_desc).gone();
                aq.id(R.id.btn_add_friend).gone();
            } else {
                ToastUtil.showShortMsg(this, result.getDesc());
            }
        }
    }

    /**
     * 填充数据
     */
    public void setInfo() {
        // With a null dataMap nothing is filled and setMenuBtn is not called.
        if (dataMap != null) {
            userMap = (JSONObject) dataMap.get("user");
            aq.id(R.id.tv_deptName).text(userMap.optString("deptName"));
            aq.id(R.id.tv_position).text(userMap.optString("position"));
            aq.id(R.id.tv_mobile).text(userMap.optString("mobile"));
            aq.id(R.id.tv_short).text(userMap.optString("shortMobile"));
            aq.id(R.id.tv_email).text(userMap.optString("email"));
            aq.id(R.id.tv_sign).text(userMap.optString("shortMsg"));
            // The mobile call and SMS icons change only when mobile is non-empty; on one's own
            // profile they are hidden, otherwise shown.
            if (userMap.opt("mobile") != null && !"".equals(userMap.opt("mobile").toString())) {
                if (uservo.userId.equals(userId)) {
                    aq.id(R.id.iv_sms).gone();
                    aq.id(R.id.iv_call).gone();
                } else {
                    aq.id(R.id.iv_sms).visible();
                    aq.id(R.id.iv_call).visible();
                }
            }
            if (userMap.opt("shortMobile") != null
                    && !"".equals(userMap.opt("shortMobile").toString())) {
                if (uservo.userId.equals(userId)) {
                    aq.id(R.id.iv_sms_short).gone();
                    aq.id(R.id.iv_call_short).gone();
                } else {
                    aq.id(R.id.iv_sms_short).visible();
                    aq.id(R.id.iv_call_short).visible();
                }
            }
            // Sex "1" shows the women icon and "0" the man icon; any other value hides the badge.
            if ("1".equals(userMap.optString("sex"))) {
                aq.id(R.id.tv_sex).visible();
                aq.id(R.id.tv_sex).background(R.drawable.sex_women);
            } else if ("0".equals(userMap.optString("sex"))) {
                aq.id(R.id.tv_sex).visible();
                aq.id(R.id.tv_sex).background(R.drawable.sex_man);
            } else {
                aq.id(R.id.tv_sex).gone();
            }
            setMenuBtn();
        }
    }

    @Override
    public void onClick(final View v) {

        super.onClick(v);
        // With an empty userId every click is ignored after super.onClick has run.
        if (!ValidUtil.isNullOrEmpty(userId)) {
            int i = v.getId();
            if (i == R.id.rightImage) {
                Intent intent = new Intent(context, FriendSetActivity.class);
                startActivityForResult(intent, 1);
            } else if (i == R.id.btn_send) {
                // The button's tag picks the action: "1" opens a one-to-one chat, "0" sends an SMS
                // with getSmsMessage's text, and any other tag does nothing. Prefixing "" turns a
                // null tag into "null" so the comparisons cannot throw.
                if ("1".equals("" + v.getTag())) {
                    Intent intent = new Intent(ActivityNames.Chat2Activity);
                    intent.putExtra("chatId", createChatId(userId));
                    intent.putExtra("targetId", userId);
                    intent.putExtra("name", personName);
                    intent.putExtra("isGroupChat", "0");
                    intent.putExtra("mobile", userMap.optString("mobile"));
                    startActivity(intent);
                } else if ("0".equals("" + v.getTag())) {
                    CallUtil.sendsms(context, userMap.optString("mobile"),
                            getSmsMessage());
                }
            } else if (i == R.id.btn_add_friend) {
                // If rosterNeedApply is "0" and rosterUserToMe is not "2", the user goes to
                // FriendValidActivity; otherwise addToFriend is called at once.
                if ("0".equals(userMap.optString("rosterNeedApply"))

                        && !"2".equals("" + dataMap.get("rosterUserToMe"))) {
                    Intent intent = new Intent(context, FriendValidActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    addToFriend();
                }
            } else if (i == R.id.btn_agree) {
                dealFriend();
            } else if (i == R.id.iv_call) {//电话
                // The call and SMS icons do nothing until setInfo has set userMap; the
                // short-number icons also need a non-empty shortMobile.
                if (userMap != null) {
                    callTip(userMap.optString("mobile"));
                }
            } else if (i == R.id.iv_call_short) {//短号
                if (userMap != null && !AssertUtil.isEmpty(userMap.optString("shortMobile"))) {
                    callTip(userMap.optString("shortMobile"));
                }
            } else if (i == R.id.iv_sms) {//短信
                if (userMap != null) {
                    msgTip(userMap.optString("mobile"));
                }
            } else if (i == R.id.iv_sms_short) {//短号
                if (userMap != null && !AssertUtil.isEmpty(userMap.optString("shortMobile"))) {
                    msgTip(userMap.optString("shortMobile"));
                }
            } else if (i == R.id.imageView) {//头像部分
                // The large photo opens only if the cache already holds a file named after the
                // last path segment of the big-logo URL; e.g. ".../logo/u1.jpg" is looked up as
                // "u1.jpg" under imageCachePath.
                String imgPath = getUserBigLogoUrl(userId);
                String imageName = imgPath.substring(
                        imgPath.lastIndexOf("/") + 1, imgPath.length());
                String imagePath = ImageViewTool.imageCachePath;
                File file = new File(imagePath + imageName);
                if (file.exists()) {
                    Intent intent = new Intent(v.getContext(),
                            PersonalPhotoActivity.class);
                    intent.putExtra("logoUrl", getUserBigLogoUrl(userId));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is handled, and requestCode is not checked. Extra "code" 1 calls
        // isNotFriendNotIn, and 2 shows the send, add and menu buttons and hides agree. A missing
        // code reads as 0 and is ignored.
        if (resultCode == 200) {
            if (data.getIntExtra("code", 0) == 1) {
                isNotFriendNotIn();
            } else if (data.getIntExtra("code", 0) == 2) {
                aq.id(R.id.btn_send).visible();
                aq.id(R.id.btn_add_friend).visible();
                aq.id(R.id.btn_agree).gone();
                aq.id(R.id.rightImage).visible();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is an identity comparison: dataMap is cleared, and userMap is reset to an empty
        // object, only when dataMap is the same object as savedDataMap.
        if (dataMap == savedDataMap) {
            dataMap.clear();
            userMap = new JSONObject();
        }
    }

}
