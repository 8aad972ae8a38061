/*
 * Drives a contact picker for multi-person chat with two tabs: an org tab (type 1) that drills
 * through departments, showing sibling departments in a left column and sub-departments plus
 * people in the right list, and a flat roster tab (type 2) with keyword search. Requests go out
 * through the session manager. `response` routes each reply by command type to the `updateUi`
 * handler as a numbered message. The parse methods build uniform row maps, sort them by pinyin,
 * and hand them to `initList`, which refills `publicList` and triggers a list refresh. Drill depth
 * is tracked in `floor`, and each level's left and right lists are cached in `save` under keys
 * built from the floor number. `clickStack` remembers which left row is highlighted. `initItems`
 * must run after the content view is set and before `ready`, because it looks up the views and
 * creates `handler` and the letter overlay.
 */
package com.do1.minaim.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.ContactGroupActivity;
import com.do1.minaim.activity.contact.ElementType;
import com.do1.minaim.activity.contact.MyLetterListView;
import com.do1.minaim.activity.contact.MyLetterListView.OnTouchingLetterChangedListener;
import com.do1.minaim.activity.contact.util.GetPinYin4j;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.ContactAdapter;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Abstract base that subclasses extend to supply the row and left-column layouts. The `loading`
 * flag lets only one server request be outstanding at a time; any reply clears it.
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings("rawtypes")
public abstract class MutilContactBaseActivity extends BaseActivity {
	/** 标记是否点选联系人 */
	boolean selectFlag = false;
	/**
	 * Active tab: 1 is the org tree, 2 is the flat roster. `onLeftItemClick` and
	 * `onRightItemClick` switch it, and search, back and clear-search behaviour branch on it.
	 */
	int type = 1;
	/** 右侧联系人集合 */
	List<Map<String, Object>> publicList = new ArrayList<Map<String, Object>>();
	/**
	 * Departments shown in the left column for the current level; refilled in place from the
	 * `save` cache when moving between levels.
	 */
	List<Map<String, Object>> leftList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows from the last roster reply; reused when returning to tab 2 so the roster is not fetched
	 * again.
	 */
	List<Map<String, Object>> rightList = new ArrayList<Map<String, Object>>();
	/** 根据字母索引不同的item位置 */
	HashMap<String, Integer> alphaIndexer;
	/** 屏幕显示内容 */
	String[] sections;
	/**
	 * Refreshed from `keywordEdit` at each use rather than trusted as current.
	 */
	String keyword = "";
	/** 相应界面 */
	ListView leftListview, rightListview;
	/**
	 * Both wrappers are built on first fill and afterwards only notified of changes, so the lists
	 * they wrap must be refilled in place.
	 */
	BaseAdapterWrapper leftAdapter, rightAdapter;
	MyLetterListView letterListView;
	AQuery aq;
	/**
	 * Hides the letter overlay; it is reposted on every index touch, so the overlay disappears
	 * 1500 ms after the last one.
	 */
	OverlayThread overlayThread;
	/**
	 * Floating label added straight to the window in `initOverlay` and removed in `onDestroy`.
	 */
	TextView overlay;
	/** 搜索关键字输入框 */
	EditText keywordEdit;
	/** 列表数据的键名 */
	static final String ELEMENT_TYPE = "elementType";
	static final String ORG_ID = "orgId";
	static final String NUMBER = "mobile";
	static final String NAME = "personName";
	static final String SORT_KEY = "pinyin";
	static final String STATUS = "status";
	static final String SHOW_ORDER = "showOrder";
	static final String USER_ID = "userId";
	static final String STAR = "star";
	/**
	 * Drill depth in the org tab. It starts at -1 so the first org reply, which increments it,
	 * gives level 0. Sibling clicks in the left column decrement it before the request, leaving
	 * the depth unchanged once the reply increments it again.
	 */
	int floor = -1;
	/** 判断是否是通过机构加载右侧布局 */
	boolean isRightRequest = true;
	/**
	 * When true, the next org reply does not advance `floor`; the flag is cleared as that reply is
	 * handled.
	 */
	boolean isReflesh = false;
	/**
	 * Blocks a new request while one is pending; reset at the top of `response`.
	 */
	boolean loading = false;

	Context context;
	/**
	 * Per-level cache keyed like "1floorleft" and "1floorright": the left-column list and the
	 * right list for that floor. Back navigation and tab switches restore from it without a
	 * request.
	 */
	Map<String, Object> save = new HashMap<String, Object>();
	public Handler handler;
	View headView;
	/**
	 * True while the roster tab button is highlighted, false for the org tab.
	 */
	boolean flag;
	/** 判断左子页面是否通过点击事件触发 */
	boolean clickLeft = true;
	/**
	 * The top entry is the position of the highlighted left-column row; other code peeks at it
	 * with a pop followed by a push.
	 */
	Stack<Integer> clickStack = new Stack<Integer>();
	/**
	 * Cached top of `clickStack` for row binding; -1 means the top is read again on the next bind.
	 */
	int popValue = -1;
	/**
	 * Selection mode: adds checkboxes and passes lists through `MutilChat.getChooseList`.
	 */
	boolean choose;
	/**
	 * When "2" or "3", the roster tab keeps the header collapsed. When "3", every roster person is
	 * also added to the `MutilChat` selection in `parsePerson`.
	 */
	String from;
	/**版本语音相关 */
	public int oldVerson;
	public int curVersion;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		context = this;
		// The header opens the group screen. It starts 1 pixel high, and the -1 top padding set
		// later scrolls that pixel out of view on the org tab.
		headView = View.inflate(this, R.layout.contact_listview_head, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		headView.setLayoutParams(lp);
		headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), ContactGroupActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The overlay was added in `initOverlay`, so this requires `initItems` to have run.
		windowManager.removeView(overlay);
	}

	/**
	 * Syncs departments and then persons from the server on a worker thread; the result is always
	 * null.
	 */
	class CheckContactAndYun extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			new ContactUtil(MutilContactBaseActivity.this);
			new NodeSyn(MutilContactBaseActivity.this).synNodeFromServer();
			new PersonSyn(MutilContactBaseActivity.this).synPersonFromServer();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	public abstract int getItemLayout();

	public abstract String getBroadcastName();

	public abstract int getLeftLayout();

	/**
	 * The first call loads the top level with node id "" and `floor` true, which hides the left
	 * column. Later calls redisplay the cached `leftList`, passing `choose` as the sort flag.
	 */
	public void ready(boolean choose) {

		this.choose = choose;
		if (leftList.size() == 0) {
			fillDepart("", true, true);
		} else {
			initList(leftList, choose);
		}
	}

	/**
	 * Requests the whole organisation's roster. The ROSTER reply becomes message 2 and goes to
	 * `parsePerson`.
	 */
	public void fillContacts() {

		if (!loading) {
			loading = true;
			showProgeress(30);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("wholeOrg", true);
			// The user type is sent only when the ROSTER command string contains the marker tested
			// here.
			if (ReceiviType.ROSTER.contains("NMXXT")) {
				dataMap.put("userType", uservo.userType);
			}
			send(ReceiviType.ROSTER, getCmdId(), BroadcastType.MutilChatChooseContact, dataMap);
		}
	}

	/**
	 * The `floor` parameter shadows the field: true hides the left column for the top level, false
	 * shows it with a back icon. `request` is kept in `isRightRequest`, which tells
	 * `parseOrgAndPerson` whether to reload the left column from the cache.
	 */
	public void fillDepart(String nodeId, boolean floor, boolean request) {
		if (!loading) {
			loading = true;
			this.isRightRequest = request;
			showProgeress(30);
			// This uses the boolean parameter, not the depth field.
			if (floor) {
				leftListview.setVisibility(View.GONE);
			} else {
				aq.id(R.id.leftImage).background(R.drawable.btn_back);
				leftListview.setVisibility(View.VISIBLE);
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();

			dataMap.put("nodeId", nodeId);
			dataMap.put("orgId", uservo.orgId);
			Constants.sessionManager.send(ReceiviType.LIST_ORG, getCmdId(), BroadcastType.MutilChatChooseContact, dataMap);
		}

	}

	/**
	 * Server search by person name. The reply becomes message 6 and goes to `personYunSearch`.
	 */
	public void searchOnyun() {
		if (!loading) {
			loading = true;
			showProgeress(30);
			keyword = keywordEdit.getText().toString();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("personName", keyword);
			dataMap.put("orgId", uservo.orgId);
			Constants.sessionManager.send(ReceiviType.SEARCH_USER_BY_NAME, getCmdId(), BroadcastType.MutilChatChooseContact, dataMap);
		}
	}

	public void initItems() {
		aq.id(R.id.searchLayout).gone();
		// Single choice mode together with `leftViewHandler` keeps just one left row highlighted.
		leftListview = aq.id(R.id.leftListview).getListView();
		leftListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		leftListview.setOnItemClickListener(leftListener);

		rightListview = aq.id(R.id.list_view).getListView();
		rightListview.addHeaderView(headView);
		// Pairs with the 1-pixel header so it stays hidden until the roster tab resizes it.
		rightListview.setPadding(0, -1, 0, 0);
		rightListview.setOnItemClickListener(rightListener);

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		((EditText) findViewById(R.id.keyword)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keyword = keywordEdit.getText().toString();
				// Clearing the search restores the current tab: cached or freshly fetched
				// departments on tab 1, a roster refetch on tab 2. Any other text runs the local
				// database search through message 5.
				if (ValidUtil.isNullOrEmpty(keyword)) {
					aq.id(R.id.noResult).gone();
					if (type == 1) {
						if (leftList.size() == 0) {
							fillDepart("", true, true);
						} else {
							initList(leftList, choose);
						}
					} else {
						fillContacts();
					}
				} else {
					aq.id(R.id.noResult).gone();
					updateUi.sendEmptyMessage(5);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		keywordEdit = (EditText) findViewById(R.id.keyword);
		// `setAdapter`, `show` and the row binders post work to this handler, so they depend on
		// `initItems` having run.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	/**
	 * Builds the right list. A null list becomes empty, it is optionally sorted by pinyin,
	 * filtered in choose mode, then copied into `publicList`. Message 1 then rebuilds the letter
	 * index and refreshes the adapter.
	 */
	public void initList(List<Map<String, Object>> list, boolean needOrder) {
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		if (needOrder) { 
			list = orderPublicList(list);
		}
		if (choose) {
			list = MutilChat.getChooseList(list);
		}
		// `publicList` is the list the right adapter was built on, so it is refilled rather than
		// replaced.
		if (!publicList.equals(list)) {
			publicList.clear();
			publicList.addAll(list);
		}
		updateUi.sendEmptyMessage(1);
	}
 
	@Override
	public void response(int requestId, ResultObject result) {
		// Cleared first so a follow-up request can start while this reply is still being
		// processed.
		this.loading = false;
		if (ReceiviType.LIST_ORG.equals(result.getCmdType())) {// 列出析构下所有机构和人信息
			// Message codes: 0 is an org level, 2 is a roster, 6 is a server search result.
			updateUi.obtainMessage(0, result.getDataMap()).sendToTarget();
		} else if (ReceiviType.ROSTER.equals(result.getCmdType())) {// 列出所有人
			// 显示联系人
			updateUi.obtainMessage(2, result.getListMap()).sendToTarget();
		} else if (ReceiviType.LIST_SYN_USER.equals(result.getCmdType())) {
			updateUi.obtainMessage(2, result.getListMap()).sendToTarget();
		} else if (ReceiviType.SEARCH_USER_BY_NAME.equals(result.getCmdType())) {
			updateUi.obtainMessage(6, result.getListMap()).sendToTarget();
		}
	}

	/**
	 * Appends one row per person to `list`. Each value is turned into a string with "" +, so a
	 * missing key becomes the text "null". The org id is blank, and the element type marks the row
	 * as a person.
	 */
	public void fitPersonList(List<Map<String, Object>> list, List<Map<String, Object>> personList) {

		for (int i = 0; i < personList.size(); i++) {
			String name = "" + personList.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, name);
			cv.put(ORG_ID, "");
			cv.put(STATUS, "" + personList.get(i).get(STATUS));
			cv.put(SHOW_ORDER, "" + personList.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + personList.get(i).get("nodeId"));
			cv.put(USER_ID, "" + personList.get(i).get(USER_ID));
			cv.put(STAR, "" + personList.get(i).get(STAR));
			cv.put(NUMBER, "" + personList.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + personList.get(i).get(SORT_KEY));
			cv.put(ELEMENT_TYPE, ElementType.PERSON);
			cv.put("email", "" + personList.get(i).get("email"));
			cv.put("deptName", "" + personList.get(i).get("deptName"));
			cv.put("position", "" + personList.get(i).get("position"));
			list.add(cv);
		}
	}

	/**
	 * Appends department rows with a blank user id and the given star value ("9" for plain
	 * departments, "1" for starred ones). The sort key is the pinyin of the name, and `_realOrder`
	 * holds the row's index in `orgList`. Each row is also inserted into `upList` at that same
	 * index, so a later call with starred departments puts them ahead. For example, 3 departments
	 * give [n0,n1,n2], and 2 starred ones then make it [s0,s1,n0,n1,n2].
	 */
	public void fitNodeList(List<Map<String, Object>> list, List<Map<String, Object>> upList, List<Map<String, Object>> orgList, String star) {
		for (int i = 0; i < orgList.size(); i++) {
			String name = "" + orgList.get(i).get("nodeName");
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, name);
			cv.put(NUMBER, "");
			cv.put(USER_ID, "");
			cv.put(STATUS, "");
			cv.put(SHOW_ORDER, "" + orgList.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + orgList.get(i).get("nodeId"));
			cv.put(STAR, star);
			cv.put(ORG_ID, "" + orgList.get(i).get("nodeId"));
			cv.put(SORT_KEY, GetPinYin4j.getPinYin(name));
			cv.put("email", "");
			cv.put("deptName", "");
			cv.put("position", "");
			cv.put(ELEMENT_TYPE, ElementType.NODE);
			cv.put("_realOrder", i);
			list.add(cv);
			upList.add(i, cv);
		}
	}

	/**
	 * Shows `leftList` in the left column and, after layout, scrolls to the row on top of
	 * `clickStack`, or -1 when the stack is empty. In choose mode the field is replaced by its
	 * filtered list before binding.
	 */
	public void setLeftList() {
		String[] names = {NAME};
		int[] ids = {R.id.name};
		if (choose) {
			leftList = MutilChat.getChooseList(leftList);
		}
		if (leftAdapter == null) {
			BaseAdapter adapter = new ContactAdapter(this, leftList, getLeftLayout(), names, ids);
			leftAdapter = new BaseAdapterWrapper(adapter, leftViewHandler);
			leftListview.setAdapter(leftAdapter);
		} else {
			leftAdapter.notifyDataSetChanged();
		}
		leftListview.post(new Runnable() {
			@Override
			public void run() {
				leftListview.setSelection(getLeftSelection());
			}
		});
	}

	/**
	 * Routes numbered messages: 0 parses an org level, 1 redraws the right list, 2 parses a
	 * roster, 3 and 4 store departments or persons in the local database, 5 runs the local search,
	 * 6 handles server search results, 7 redraws the left column.
	 */
	Handler updateUi = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// 整理数据。
				parseOrgAndPerson(msg);
			} else if (msg.what == 1) {

				setAdapter(true);
				aq.id(R.id.progressLayout).gone();

			} else if (msg.what == 2) {
				parsePerson(msg);
			} else if (msg.what == 3) {
				saveOrg2DB(msg);
			} else if (msg.what == 4) {
				savePerson2DB(msg);
			} else if (msg.what == 5) {
				// 查询本地
				personLocalSeearch(msg);
			} else if (msg.what == 6) {
				// 查询云账户联系人
				personYunSearch(msg);
			}else if(msg.what == 7){
				setLeftList();
			}

			// The progress layout is hidden after every message, whatever its code.
			aq.id(R.id.progressLayout).gone();
		}

	};

	/**
	 * Creates the right adapter over `publicList` on first use; later calls post a change
	 * notification. With `needInit`, the letter index is rebuilt first so it matches the new rows.
	 */
	public void setAdapter(boolean needInit) {
		if (needInit) {
			initAlpha(publicList);
		}
		if (rightAdapter == null) {
			ListAdapter adapter = new ListAdapter(this, publicList);
			rightAdapter = new BaseAdapterWrapper(adapter, rightViewHandler);
			rightListview.setAdapter(rightAdapter);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					rightAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Maps each section label to the first row that carries it, and stores the label at that index
	 * in `sections`; other slots stay null. For example, labels [$,$,A,A,B] give {$:0, A:2, B:4}
	 * and sections[0]="$", [2]="A", [4]="B".
	 */
	public void initAlpha(List<Map<String, Object>> list) {
		if (alphaIndexer == null) {
			alphaIndexer = new HashMap<String, Integer>();
		} else {
			alphaIndexer.clear();
		}
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String currentStr = getAlpha("" + list.get(i).get(SORT_KEY), "" + list.get(i).get(STAR), "" + list.get(i).get(SHOW_ORDER));
			String previewStr = (i - 1) >= 0 ? getAlpha("" + list.get(i - 1).get(SORT_KEY), "" + list.get(i - 1).get(STAR), "" + list.get(i - 1).get(SHOW_ORDER)) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha("" + list.get(i).get(SORT_KEY), "" + list.get(i).get(STAR), "" + list.get(i).get(SHOW_ORDER));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	/**
	 * Highlights the left row whose position equals the top of `clickStack`, reading that value
	 * once per reset of `popValue`.
	 */
	BaseAdapterWrapper.ItemViewHandler leftViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			if (popValue == -1 && clickStack.size() > 0) {
				popValue = clickStack.pop();
				clickStack.push(popValue);
			}
			if (popValue == position) {
				itemView.setBackgroundResource(R.drawable.left_list_bg2);
			} else {
				itemView.setBackgroundResource(R.drawable.left_list_bg1);
			}

			// Checkbox state comes from the row's "isExist" value "1". Tapping toggles the node in
			// `MutilChat`: removal sends the request with 1, adding sends it with 0.
			if (choose) {
				final ImageView cbox = (ImageView) itemView.findViewById(R.id.cbox);
				final String isExit = "" + leftList.get(position).get("isExist");
				final String nodeId = "" + leftList.get(position).get("nodeId");
				final String nodeType = (leftList.get(position).containsKey("nodeType")) ? leftList.get(position).get("nodeType").toString() : "";
				if ("1".equals(isExit)) {
					cbox.setTag(1);
					cbox.setImageResource(R.drawable.check_more_hover);
				} else {
					cbox.setTag(0);
					cbox.setImageResource(R.drawable.check_more);
				}
				cbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("1".equals("" + v.getTag())) {
							Toast.makeText(context, "已经存在，执行取消操作---", Toast.LENGTH_SHORT).show();
							v.setTag(0);
							cbox.setImageResource(R.drawable.check_more);
							MutilChat.removeNode(nodeId);

							showProgeress(30);
							MutilChat.request(nodeId, nodeType, true, 1);
						} else {
							Toast.makeText(context, "没有存在，执行添加操作---", Toast.LENGTH_SHORT).show();

							v.setTag(1);
							cbox.setImageResource(R.drawable.check_more_hover);
							MutilChat.addNode(nodeId);

							showProgeress(30);
							MutilChat.request(nodeId, nodeType, true, 0);
						}
					}
				});
			}
		}
	};

	/**
	 * Binds a right-list row. The avatar and checkbox image are set in a posted runnable, and the
	 * disabled marker, click handling and arrow are set directly.
	 */
	BaseAdapterWrapper.ItemViewHandler rightViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			final ImageView cbox = (ImageView) itemView.findViewById(R.id.cbox);
			LinearLayout clayout = (LinearLayout) itemView.findViewById(R.id.clayout);

			final String isExit = "" + publicList.get(position).get("isExist");
			final String userId = "" + publicList.get(position).get("userId");
			final String personName = "" + publicList.get(position).get("personName");
			final String nodeId = "" + publicList.get(position).get("nodeId");
			final String nodeType = (publicList.get(position).containsKey("nodeType")) ? publicList.get(position).get("nodeType").toString() : "";

			final String mobile = "" + publicList.get(position).get("mobile");
			final String inchat = "" + publicList.get(position).get("inchat");
			final String email = "" + publicList.get(position).get("email");
			final String deptName = "" + publicList.get(position).get("deptName");
			final String positions = "" + publicList.get(position).get("position");

			final ImageView imgView = (ImageView) itemView.findViewById(R.id.image_view);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// An empty user id marks a department row, as built by `fitNodeList`. It gets
					// the department icon and its checkbox reflects the node's selection.
					if ("".equals(userId)) {
						imgView.setImageResource(R.drawable.logo_depart);
						if (choose) {
							if (MutilChat.isExistNode(nodeId)) {
								cbox.setImageResource(R.drawable.check_more_hover);
							} else {
								cbox.setImageResource(R.drawable.check_more);
							}
						}
					}else{
						ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), imgView, R.drawable.logo_default, true);
						if (choose) {
							if (MutilChat.isExistUserId(userId)) {
								cbox.setImageResource(R.drawable.check_more_hover);
							} else {
								cbox.setImageResource(R.drawable.check_more);
							}
						}
					}
				}
			});

			String status = "" + publicList.get(position).get("status");
			// A status of "0" shows the disabled label on the row.
			if ("0".equals(status)) {
				itemView.findViewById(R.id.unuseText).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.unuseText).setVisibility(View.GONE);
			}
			if (choose) {
				if ("1".equals(isExit)) {
					clayout.setTag(1);
					cbox.setImageResource(R.drawable.check_more_hover);
				} else {
					clayout.setTag(0);
					cbox.setImageResource(R.drawable.check_more);
				}
				if (!ValidUtil.isNullOrEmpty(userId)) {
					itemView.findViewById(R.id.arraw).setVisibility(View.GONE);
				} else {
					itemView.findViewById(R.id.arraw).setVisibility(View.VISIBLE);
				}
				// Rows with inchat "1" get no click listener, so their selection cannot be
				// toggled.
				if ("1".equals(inchat)) {
					clayout.setOnClickListener(null);
				} else {
					clayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Department rows toggle the node and send a request (1 to remove, 0
							// to add). Person rows toggle the user id and refresh the selected
							// count through `updateUI`.
							if (ValidUtil.isNullOrEmpty(userId)) {
								if ("1".equals("" + v.getTag())) {
									v.setTag(0);
									cbox.setImageResource(R.drawable.check_more);
									MutilChat.removeNode(nodeId);

									showProgeress(30);
									MutilChat.request(nodeId, nodeType, true, 1);
								} else {
									v.setTag(1);
									cbox.setImageResource(R.drawable.check_more_hover);
									MutilChat.addNode(nodeId);

									showProgeress(30);
									MutilChat.request(nodeId, nodeType, true, 0);
								}
							} else {
								if ("1".equals("" + v.getTag())) {
									v.setTag(0);
									cbox.setImageResource(R.drawable.check_more);
									MutilChat.removeUserId(userId);
								} else {
									v.setTag(1);
									cbox.setImageResource(R.drawable.check_more_hover);
									MutilChat.addUserId(userId, personName, mobile, "", email, deptName, positions);
								}
								updateUI();
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Replaces the stack top with the clicked sibling and loads that department with `request`
	 * false, so the left column stays as it is. `floor` drops by one here and the reply raises it
	 * again; for example, 2 becomes 1 and then 2.
	 */
	AdapterView.OnItemClickListener leftListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Integer value = clickStack.pop();
			clickLeft = true;
			clickStack.push(position);
			popValue = -1;

			floor--;
			final int start = leftListview.getFirstVisiblePosition();
			int j = leftListview.getLastVisiblePosition();
			for (int i = start; i <= j; i++) {
				// Child views are indexed from the first visible row, not by list position.
				View view1 = leftListview.getChildAt(i - start);
				if (position == i) {
					view1.setBackgroundResource(R.drawable.left_list_bg2);
				} else {
					view1.setBackgroundResource(R.drawable.left_list_bg1);
				}
			}
			String nodeId = leftList.get(position).get("nodeId").toString();
			fillDepart(nodeId, false, false);
		}
	};

	/**
	 * Positions include the header row, so position 1 is `publicList[0]`. On tab 1, a department
	 * row pushes its `_realOrder` so the next level's left column highlights it, then loads that
	 * department with the left column reloaded from the cache.
	 */
	AdapterView.OnItemClickListener rightListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (type == 2) {
				if (choose) {
				}
			} else {
				String nodeId = publicList.get(position - 1).get("nodeId").toString();
				// Person rows and rows without a node id do not drill down here.
				if (ValidUtil.isNullOrEmpty(nodeId) || ElementType.PERSON == publicList.get(position - 1).get(ELEMENT_TYPE)) {
					if (choose) {
					}
				} else {
					clickStack.push((Integer) publicList.get(position - 1).get("_realOrder"));
					popValue = -1;
					clickLeft = false;
					fillDepart(nodeId, false, true);
				}
			}
		}
	};

	/** 切换到机构列表 */
	public void onLeftItemClick(View v) {

		aq.id(R.id.searchLayout).gone();
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		headView.setLayoutParams(lp);
		rightListview.setPadding(0, -1, 0, 0);

		if (type != 1) {
			type = 1;
			if (floor > 0) {
				aq.id(R.id.leftImage).background(R.drawable.btn_back);
			}
			aq.id(R.id.searchYun).gone();
			aq.id(R.id.noResult).gone();
			showViewById(R.id.leftBtn);
			if (floor > 0) {
				aq.id(R.id.leftListview).visible();
				// 对之前的点击有效
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorleft = (List<Map<String, Object>>) (save.get(floor + "floorleft"));
				leftList.clear();
				leftList.addAll(floorleft);
				setLeftList();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) (save.get(floor + "floorright"));
				initList(floorright, false);
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) (save.get(floor + "floorright"));
				initList(floorright, false);
				aq.id(R.id.leftListview).gone();
			}
		}
	}

	/**
	 * Switches to the roster tab. A typed keyword reruns the local search. Otherwise the cached
	 * `rightList` is shown, or the roster is fetched when that cache is empty.
	 */
	public void onRightItemClick(View v) {

		aq.id(R.id.searchLayout).visible();
		// Unless `from` is "2" or "3", the header is expanded to full height and the padding that
		// hid it is removed.
		if (!"2".equals(from) && !"3".equals(from)) {
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headView.setLayoutParams(lp);
			rightListview.setPadding(0, 0, 0, 0);
		}

		if (type != 2) {
			type = 2;
			aq.id(R.id.leftImage).background(R.color.gray);
			aq.id(R.id.leftListview).gone();
			aq.id(R.id.searchYun).gone();
			aq.id(R.id.noResult).gone();
			showViewById(R.id.rightBtn);
			keyword = keywordEdit.getText().toString();
			if (!ValidUtil.isNullOrEmpty(keyword)) {

				updateUi.sendEmptyMessage(5);
			} else {
				if (rightList.size() == 0) {
					fillContacts();
				} else {
					initList(rightList, false);
				}
			}
		}
	}


	/**
	 * Shows progress and highlights the chosen tab button, updating `flag` to match.
	 */
	public void showViewById(int viewId) {
		showProgeress(30);
		if (viewId == R.id.leftBtn) {
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left_hover);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right);
			flag = false;
		} else if (viewId == R.id.rightBtn) {
			flag = true;
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right_hover);
		}
	}

	/**
	 * Holds the views of a picker row. In non-choose mode the subclass also holds the vertical
	 * line, so the holder type depends on `choose` at the time a view is inflated.
	 */
	private class ChooseHolder {
		TextView alpha;
		TextView name;
		TextView number;
	}

	private class ViewHolder extends ChooseHolder {
		ImageView imgline;
	}


	/**
	 * Right-list adapter. A row shows its section header only when its label differs from the
	 * previous row's. "$" is shown as the group heading and "*" as the starred-department or
	 * starred-contact heading, depending on the row's element type.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> list;

		public ListAdapter(Context context, List<Map<String, Object>> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ChooseHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(getItemLayout(), null);
				if (choose) {
					holder = new ChooseHolder();
				} else {
					holder = new ViewHolder();
				}
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				if (!choose) {
					((ViewHolder) holder).imgline = (ImageView) convertView.findViewById(R.id.vline);
				}
				convertView.setTag(holder);
			} else {
				// A recycled view keeps the holder type it was inflated with.
				holder = (ChooseHolder) convertView.getTag();
			}

			Map<String, Object> cv = list.get(position);

			holder.name.setText("" + cv.get(NAME));
			holder.number.setText("" + cv.get(NUMBER));
			 
			String currentStr = getAlpha("" + list.get(position).get(SORT_KEY), "" + list.get(position).get(STAR), "" + list.get(position).get(SHOW_ORDER));
			String previewStr = (position - 1) >= 0 ? getAlpha("" + list.get(position - 1).get(SORT_KEY), "" + list.get(position - 1).get(STAR), "" + list.get(position - 1).get(SHOW_ORDER)) : " ";

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				if (!choose) {
					((ViewHolder) holder).imgline.setVisibility(View.VISIBLE);
				}
				if ("$".equals(currentStr)) {
					holder.alpha.setText("群组");
				} else if ("*".equals(currentStr)) {
					holder.alpha.setText(ElementType.NODE == list.get(position).get(ELEMENT_TYPE) ? "星标部门" : "星标联系人");
				} else {
					holder.alpha.setText(currentStr);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
				if (!choose) {
					((ViewHolder) holder).imgline.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Picks the section label. A null or blank sort key gives "#", and so does an order value that
	 * `ValidUtil.isNullOrEmpty` rejects as empty. Otherwise star "1" gives "*", star "9" gives
	 * "$", and any other row gets the upper-cased first letter, or "#" if it is not A–Z. For
	 * example, ("li", "0", order accepted as empty) gives "L".
	 */
	public String getAlpha(String str, String star, String order) {

		String tempStr = "#";

		if (str == null) tempStr = "#";
		else if (str.trim().length() == 0)
			tempStr = "#";
		else if (!ValidUtil.isNullOrEmpty(order)) {
			tempStr = "#";
		} else if ("1".equals(star)) {
			tempStr = "*";
		} else if ("9".equals(star)) {
			tempStr = "$";
		} else {
			char theChar = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(theChar + "").matches())
				tempStr = (theChar + "").toUpperCase();
			else {
				tempStr = "#";
			}
		}

		return tempStr;
	}

	/**
	 * Jumps the right list to the first row of the touched letter and shows that letter in the
	 * overlay. Letters with no rows are ignored.
	 */
	private class LetterListViewListener implements OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer != null) {
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					rightListview.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}
	}

	class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The overlay window is neither focusable nor touchable, so touches pass through to the
	 * activity.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	public List<Map<String, Object>> orderPublicList(List<Map<String, Object>> list) {
		list = GetPinYin4j.orderByPinyin(list, SORT_KEY);
		return list;
	}

	/**
	 * `MutilChat.addMyself` puts the current user into the count, so the tip shows one less. For
	 * example, a count of 3 shows "已选择2人", and the chat button is enabled only when the count is
	 * above 1.
	 */
	public void updateUI() {
		MutilChat.addMyself();
		aq.id(R.id.progressLayout).gone();
		if (MutilChat.getCount() > 1) {
			aq.id(R.id.wechat).clickable(true);
			aq.id(R.id.tiptext).text("已选择" + (MutilChat.getCount() - 1) + "人");
		} else {
			aq.id(R.id.wechat).clickable(false);
			aq.id(R.id.tiptext).text("");
		}
	}

	/**
	 * On tab 1, drops the highlighted entry and goes up one level. With floor 2 it becomes 1 and
	 * restores "1floorleft" and "1floorright". With floor 1 it becomes 0, restores "0floorright"
	 * and hides the left column. On tab 2, back refetches the roster.
	 */
	public void onBackClick(View v) {
		if (type == 1) {
			if (clickStack.size() > 0) {
				clickStack.pop();
				popValue = -1;
			}
			if (floor > 0) floor--;
			if (floor > 0) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorleft = (List<Map<String, Object>>) (save.get(floor + "floorleft"));
				leftList.clear();
				leftList.addAll(floorleft);
				setLeftList();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) (save.get(floor + "floorright"));
				initList(floorright, false);
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) (save.get(floor + "floorright"));
				initList(floorright, false);
				aq.id(R.id.leftListview).gone();
				aq.id(R.id.leftImage).background(R.color.gray);
			}
		} else if (type == 2) {
			fillContacts();
		}
	}

	/**
	 * Peeks at the top of `clickStack`, returning -1 when it is empty.
	 */
	private int getLeftSelection() {
		int value = -1;
		if (clickStack.size() > 0) {
			value = clickStack.pop();
			clickStack.push(value);
		}
		return value;
	}

	/**
	 * Builds one org level: departments first, then people, sorted by pinyin, with starred
	 * departments placed ahead. The result is shown and cached: this level's right list goes under
	 * `floor`, and its departments become the left column of `floor`+1.
	 */
	public void parseOrgAndPerson(Message msg) {
		if (isReflesh) {
			isReflesh = false;
		} else {
			floor++;
		}
		Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> orgList = JsonUtil.jsonArray2List("" + dataMap.get("orgList"));
		List<Map<String, Object>> personList = JsonUtil.jsonArray2List("" + dataMap.get("personList"));
		String starDeptJson = "" + dataMap.get("starDeptList");
		List<Map<String, Object>> starDeptList = null;
		// "" + null is the text "null", so a missing starred list leaves `starDeptList` null.
		if (!"null".equals(starDeptJson)) {
			starDeptList = JsonUtil.jsonArray2List(starDeptJson);
		}
		List<Map<String, Object>> upList = new ArrayList<Map<String, Object>>();
		fitNodeList(list, upList, orgList, "9");
		fitPersonList(list, personList);
		if (list.size() > 0) {
			list = orderPublicList(list);
			if (starDeptList != null) {
				// Starred departments are inserted ahead of the others in `upList`, so each plain
				// department's `_realOrder` shifts by that count to stay its index there.
				for (Map<String, Object> map : list) {
					Object realOrder = map.get("_realOrder");
					if (realOrder != null) {
						map.put("_realOrder", (Integer) realOrder + starDeptList.size());
					}
				}
			}
			if (starDeptList != null && starDeptList.size() > 0) {// 把星标部门放到实际排序列表中
				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				fitNodeList(tempList, upList, starDeptList, "1");
				list.addAll(0, tempList);
			}
			initList(list, false);
			// At the top level, the next level's left column holds every row shown here rather
			// than only the departments.
			if (floor == 0) {
				upList.clear();
				upList.addAll(publicList);
			} else {
				orderPublicList(upList);
			}
			// Set when the request came from the right list or the first load; the left column is
			// then rebuilt from this floor's cache through message 7.
			if (isRightRequest) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> toSetLeft = (List<Map<String, Object>>) (save.get(floor + "floorleft"));
				if (toSetLeft == null) toSetLeft = new ArrayList<Map<String, Object>>();
				leftList.clear();
				leftList.addAll(toSetLeft);
				updateUi.obtainMessage(7).sendToTarget();
			}
			// The next floor's left column is this level's department list.
			save.put((floor + 1) + "floorleft", upList);
			save.put(floor + "floorright", list);

		} else {
			// An empty level is not cached. After a right-list drill-down the earlier increment is
			// undone; after a sibling click the earlier decrement and the increment cancel out.
			if (!clickLeft) --floor;
		}
	}

	/**
	 * Rebuilds `rightList` from a roster reply. In choose mode it goes through `initList` for
	 * sorting and filtering; otherwise it is sorted and copied straight into `publicList`. An
	 * empty reply leaves the displayed list unchanged.
	 */
	public void parsePerson(Message msg) {
		rightList.clear();
		List<Map<String, Object>> datalist = (List<Map<String, Object>>) msg.obj;

		for (int i = 0; i < datalist.size(); i++) {
			String name = "" + datalist.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, name);
			cv.put(ORG_ID, "");
			cv.put(STATUS, "" + datalist.get(i).get(STATUS));
			cv.put(SHOW_ORDER, "" + datalist.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + datalist.get(i).get("nodeId"));
			cv.put(USER_ID, "" + datalist.get(i).get(USER_ID));
			cv.put(STAR, "" + datalist.get(i).get(STAR));
			cv.put(NUMBER, "" + datalist.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + datalist.get(i).get(SORT_KEY));
			cv.put(ELEMENT_TYPE, ElementType.PERSON);
			rightList.add(cv);
			if ("3".equals(from)) {
				MutilChat.addUserId("" + datalist.get(i).get("userId"), "" + datalist.get(i).get("personName"), "" + datalist.get(i).get("mobile"), "" + datalist.get(i).get("shortMobile"), "" + datalist.get(i).get("email"), "" + datalist.get(i).get("deptName"), "" + datalist.get(i).get("position"));
			}
		}
		if (rightList.size() > 0) {
			if (choose) {
				initList(rightList, true);
			} else {
				rightList = orderPublicList(rightList);
				publicList.clear();
				publicList.addAll(rightList);
				updateUi.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Stores each department as a group row: blank user id, isGroup "1", star and status "0", with
	 * the name also used as the department name.
	 */
	public void saveOrg2DB(Message msg) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
		for (Map<String, Object> map : list) {
			Map<String, Object> vo = new HashMap<String, Object>();
			vo.put("userId", "");
			vo.put("nodeId", "" + map.get("nodeId"));
			vo.put("personName", "" + map.get("nodeName"));
			vo.put("pinyin", "" + map.get("pinyin"));
			vo.put("departName", "" + map.get("nodeName"));
			vo.put("orgId", "" + map.get("orgId"));
			vo.put("star", "0");
			vo.put("isGroup", "1");
			vo.put("status", "0");
			Constants.dbManager.addPersonMap(vo);
		}
	}

	/**
	 * Stores each person with isGroup "0", mapping shortMobile to shortNo and position to
	 * postName.
	 */
	public void savePerson2DB(Message msg) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
		for (Map<String, Object> map : list) {
			Map<String, Object> vo = new HashMap<String, Object>();
			vo.put("userId", "" + map.get("userId"));
			vo.put("nodeId", "");
			vo.put("personName", "" + map.get("personName"));
			vo.put("mobile", "" + map.get("mobile"));
			vo.put("shortNo", "" + map.get("shortMobile"));
			vo.put("pinyin", "" + map.get("pinyin"));
			vo.put("departName", "" + map.get("departName"));
			vo.put("orgId", "" + map.get("orgId"));
			vo.put("postName", "" + map.get("position"));
			vo.put("isGroup", "0");
			vo.put("star", "" + map.get("star"));
			vo.put("status", "" + map.get("status"));
			Constants.dbManager.addPersonMap(vo);
		}

	}

	/**
	 * Queries the local table. Tab 1 searches groups (isGroup '1') and tab 2 searches everything
	 * else, matching the keyword anywhere in the name or pinyin. An empty result shows the
	 * no-result label on tab 1 and the server-search option on tab 2.
	 */
	public void personLocalSeearch(Message msg) {
		keyword = keywordEdit.getText().toString();
		String where = "";
		if (ValidUtil.isNullOrEmpty(keyword)) {
			where = "where " + (type == 1 ? "isGroup = '1'" : "isGroup != '1'");
		} else {
			// 转义单引号
			String safeKeyword = keyword.replace("'", "''");
			where = "where " + (type == 1 ? "isGroup = '1'" : "isGroup != '1'") + " and (personName like '%" + safeKeyword + "%' or pinyin like '%" + safeKeyword + "%')";
		}

		List<Map<String, Object>> list = Constants.dbManager.queryPersonMap(where);
		if (type == 1) {
			if (list.size() == 0) {
				aq.id(R.id.noResult).visible();
			} else {
				aq.id(R.id.noResult).gone();
			}
		} else {// 通讯录界面
			if (list.size() == 0) {
				aq.id(R.id.searchYun).visible();
			} else {
				aq.id(R.id.searchYun).gone();
			}
		}

		initList(list, true);
	}

	/** 处理查询云端联系人返回数据 **/
	public void personYunSearch(Message msg) {
		List<Map<String, Object>> datalist = (List<Map<String, Object>>) msg.obj;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < datalist.size(); i++) {
			String name = "" + datalist.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, name);
			cv.put(ORG_ID, "");
			cv.put(USER_ID, "" + datalist.get(i).get(USER_ID));
			cv.put(STAR, "" + datalist.get(i).get(STAR));
			cv.put(NUMBER, "" + datalist.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + datalist.get(i).get(SORT_KEY));
			list.add(cv);
		}
		if (list.size() == 0) {
			aq.id(R.id.searchYun).visible();
			aq.id(R.id.noResult).visible();
		} else {
			aq.id(R.id.noResult).gone();
			aq.id(R.id.searchYun).gone();
		}

		initList(list, true);
		aq.id(R.id.progressLayout).gone();
	}

	/**
	 * Records both version numbers, then shows the tip banner.
	 */
	public void showTipsLayout(int cver,int over) {
		this.oldVerson = over;
		this.curVersion = cver;
		show();
	}

	/**
	 * Posted to `handler`, so it requires `initItems` to have run. It slides the banner in and
	 * starts the speaker image's frame animation when its background is one.
	 */
	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				aq.id(R.id.tipsLayout).animate(R.anim.push_top_in);
				aq.id(R.id.tipsLayout).visible();
				ImageView image = aq.id(R.id.laba).getImageView();
				if (image.getBackground() instanceof AnimationDrawable) {
					AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
					animationD.start();
				}
			}
		});
	}

	/**
	 * Slides the banner out and stops the speaker animation; `clearClick` does the same.
	 */
	public void tipClick() {
		aq.id(R.id.tipsLayout).animate(R.anim.push_right_out);
		aq.id(R.id.tipsLayout).gone();
		ImageView iv = aq.id(R.id.laba).getImageView();
		if (iv.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable animationD = (AnimationDrawable) iv.getBackground();
			animationD.stop();
		}
	}

	public void clearClick() {
		aq.id(R.id.tipsLayout).animate(R.anim.push_right_out);
		aq.id(R.id.tipsLayout).gone();
		ImageView image = aq.id(R.id.laba).getImageView();
		if (image.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
			animationD.stop();
		}
	}
}
