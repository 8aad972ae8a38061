/*
 * Shows contacts that have pending updates, lets the user pick which ones to apply, and writes the
 * picked ones to the phone's address book. The selection lives in checkeds as a comma-terminated
 * string of "cid" values. initItems starts it with every row selected, row clicks toggle entries,
 * and handleItemView reads it to draw each check icon. Confirming queues handler messages 3 then
 * 2: the progress overlay appears, then updateSonmePerson matches the ids against updatelist on a
 * worker thread, calls batchUpdateContact, drops the applied rows on the UI thread and sends
 * message 4. The two static lists are only read and trimmed here, so they must be filled before
 * onCreate runs.
 */
package com.do1.minaim.activity.auth;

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
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.pager.MyAdapter;
import com.do1.minaim.parent.util.ListenerHelper;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportLocalActivity extends BaseActivity implements
        BaseAdapterWrapper.ItemViewHandler {

    /**
     * Row data for the list, one map per contact. Each map is keyed by the names in initList plus
     * "cid" and "sex", and applied rows are removed from it after an update.
     */
    public static List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();

    /**
     * Contacts that can be written to the address book, matched to rows by comparing
     * ContactInfo.getId() with the row's "cid" string; this class never changes it.
     */
    public static List<ContactInfo> updatelist = new ArrayList<ContactInfo>();

    private Context context;
    private ContactUtil contactUtil;
    /**
     * Selected ids, each followed by a comma, e.g. "7,12,"; an empty string means nothing is
     * selected.
     */
    private String checkeds = "";
    private ListView listview;
    private BaseAdapterWrapper mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_update);
        context = this;
        aq = new AQuery(this);
        contactUtil = new ContactUtil(this);
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
                "确认更改", R.drawable.btn_contact_head2, "确认", null, this);
        ListenerHelper.bindOnCLickListener(this, this);
        initItems();

    }

    public void initItems() {
        listview = aq.id(R.id.listview).getListView();
        listview.setOnItemClickListener(itemclick);
        for (Map<String, Object> m : datalist) {
            // Every row starts selected: cids 7 and 12 give "7,12,". The + "" turns a missing cid
            // into the text "null" rather than failing.
            String mi = m.get("cid") + "";
            checkeds += mi + ",";
        }
        // The list is built through message 0 so the progress overlay is hidden in the same step.
        handler.sendEmptyMessage(0);
    }

    AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            String mobile = datalist.get(position).get("cid").toString();
            // checkeds is a comma-separated list ending in ","; match whole entries only
            if (!("," + checkeds).contains("," + mobile + ",")) {
                // Only the clicked row's icon is set here; rebinding redraws icons from checkeds
                // in handleItemView, so the string and the icon must stay in step.
                view.findViewById(R.id.chooseIcon).setBackgroundResource(
                        R.drawable.check_more_hover);
                checkeds += mobile + ",";
            } else {
                view.findViewById(R.id.chooseIcon).setBackgroundResource(
                        R.drawable.check_more);

                // Removing 3 from "12,3," gives ",12,3," then ",12," then "12,", so neighbouring
                // ids like 12 are untouched and deselecting the last id leaves "".
                checkeds = ("," + checkeds).replace("," + mobile + ",", ",").substring(1);
            }
        }

    };

    public void initList() {

        // names and ids are paired by index, so both arrays must keep the same length and order.
        String[] names = {"personName", "mobile", "email", "deptName",
                "position", "shortMobile", "oldpersonName", "oldmobile",
                "oldemail", "olddeptName", "oldposition", "oldshortMobile"};
        int[] ids = {R.id.name, R.id.mobile, R.id.email, R.id.depart,
                R.id.deptPosition, R.id.short_mobile, R.id.old_name,
                R.id.old_mobile, R.id.old_email, R.id.old_depart,
                R.id.old_deptPosition, R.id.old_short_mobile};

        // The adapter is created once over datalist itself; later calls only notify, because
        // removals change that same list object.
        if (mAdapter == null) {
            MyAdapter simpleAdapter = new MyAdapter(this, datalist,
                    R.layout.import_local_item, names, ids);
            mAdapter = new BaseAdapterWrapper(simpleAdapter, this);
            listview.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.rightImage) {
            // 如果一个都没有勾选
            if (checkeds.length() == 0) {
                ToastUtil.showShortMsg(context, "请选择需要更新的联系人");
            } else {
                // Message 3 is queued before 2, so the overlay is shown before the update work
                // starts on this looper.
                handler.obtainMessage(3).sendToTarget();
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 显示到页面
                aq.id(R.id.progressLayout).gone();
                initList();
            } else if (msg.what == 1) {
                aq.id(R.id.tips).gone();
                aq.id(R.id.listview).gone();
                aq.id(R.id.nullText).visible();
                aq.id(R.id.nullText).text(
                        "资料更新已经后台同步到" + Constants.appName + "客户端，没有发现需要同步到手机通讯录的资料更新");
                aq.id(R.id.progressLayout).gone();
                aq.id(R.id.rightImage).gone();

            } else if (msg.what == 2) {
                // 开始更新
                updateSonmePerson();
            } else if (msg.what == 3) {
                aq.id(R.id.tv_text).text(" 正在更新数据...");
                aq.id(R.id.progressLayout).visible();
            } else if (msg.what == 4) {
                ToastUtil.showLongMsg(context, "更新完成");
                aq.id(R.id.progressLayout).gone();
                // When every row has been applied the list is empty, so the screen closes after
                // the toast.
                if (datalist.size() == 0) {
                    aq.id(R.id.listview).gone();
                    aq.id(R.id.nullText).visible();
                    aq.id(R.id.rightImage).gone();
                    finish();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    @Override
    public void handleItemView(BaseAdapter adapter, int position,
                               View itemView, ViewGroup parent) {
        // Rows are reused, so the check state is worked out again from checkeds on every bind
        // instead of being kept in the view.
        String mobile = datalist.get(position).get("cid").toString();
        if (("," + checkeds).contains("," + mobile + ",")) {
            itemView.findViewById(R.id.chooseIcon).setBackgroundResource(
                    R.drawable.check_more_hover);
        } else {
            itemView.findViewById(R.id.chooseIcon).setBackgroundResource(
                    R.drawable.check_more);
        }
        // 复用的行先恢复上一行隐藏的字段
        for (int id : new int[]{R.id.email, R.id.depart, R.id.deptPosition, R.id.short_mobile, R.id.old_email,
                R.id.old_depart, R.id.old_deptPosition, R.id.old_short_mobile, R.id.sex}) {
            itemView.findViewById(id).setVisibility(View.VISIBLE);
        }

        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("email") + "")) {
            itemView.findViewById(R.id.email).setVisibility(View.GONE);
        }
        if (ValidUtil
                .isNullOrEmpty(datalist.get(position).get("deptName") + "")) {
            itemView.findViewById(R.id.depart).setVisibility(View.GONE);
        }
        if (ValidUtil
                .isNullOrEmpty(datalist.get(position).get("position") + "")) {
            itemView.findViewById(R.id.deptPosition).setVisibility(View.GONE);
        }
        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("shortMobile")
                + "")) {
            itemView.findViewById(R.id.short_mobile).setVisibility(View.GONE);
        }
        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("oldemail") + "")) {
            itemView.findViewById(R.id.old_email).setVisibility(View.GONE);
        }
        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("olddeptName")
                + "")) {
            itemView.findViewById(R.id.old_depart).setVisibility(View.GONE);
        }
        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("oldposition")
                + "")) {
            itemView.findViewById(R.id.old_deptPosition)
                    .setVisibility(View.GONE);
        }
        if (ValidUtil.isNullOrEmpty(datalist.get(position).get("oldshortMobile")
                + "")) {
            itemView.findViewById(R.id.old_short_mobile).setVisibility(
                    View.GONE);
        }
        // "0" and "1" pick the label; any other value, including a missing one that becomes
        // "null", hides the field.
        if ("0".equals(datalist.get(position).get("sex") + "")) {
            ((TextView) itemView.findViewById(R.id.sex)).setText("(男)");
        } else if ("1".equals(datalist.get(position).get("sex") + "")) {
            ((TextView) itemView.findViewById(R.id.sex)).setText("(女)");
        } else {
            itemView.findViewById(R.id.sex).setVisibility(View.GONE);
        }
    }

    public void updateSonmePerson() {
        // split drops the trailing empty entry, so "7,12," gives ["7","12"]. onClick refuses an
        // empty selection, which would split to [""].
        final String[] ps = checkeds.split(",");
        new Thread() {
            @Override
            public void run() {

                // needlist follows selection order. Ids with no match in updatelist are skipped,
                // and only the first matching contact is taken for each id.
                List<ContactInfo> needlist = new ArrayList<ContactInfo>();
                // 提取出要更新的对象
                for (int i = 0; i < ps.length; i++) {
                    for (ContactInfo c : updatelist) {
                        if (ps[i].equals(c.getId())) {
                            needlist.add(c);
                            break;
                        }
                    }
                }

                // 批量更新
                contactUtil.batchUpdateContact(needlist);

                // 从新封装数据：列表的数据和勾选在UI线程上修改
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each selected id removes the first row with that cid. Breaking right
                        // after remove(j) avoids reading indexes that shifted.
                        for (int i = 0; i < ps.length; i++) {
                            for (int j = 0; j < datalist.size(); j++) {
                                Map<String, Object> map = datalist.get(j);
                                String psmobile = ps[i];
                                String mapmobile = map.get("cid") + "";
                                if (psmobile.equals(mapmobile)) {
                                    datalist.remove(j);
                                    break;
                                }
                            }
                        }
                        // All selected rows are gone by this point, so the selection restarts
                        // empty and any rows left show unchecked.
                        checkeds = "";
                        // Message 4 is handled after this runnable returns, so the refresh or
                        // finish sees the trimmed list.
                        handler.obtainMessage(4).sendToTarget();
                    }
                });
            }
        }.start();
    }
}
