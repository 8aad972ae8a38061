/*
 * Contact browser base activity: a department tree on the left, contacts on the right, a letter
 * index, and optional multi-select. Requests go out through send or the session manager and come
 * back in response, which posts codes to the updateUi handler. That handler parses the data, fills
 * the shared publicList that the right adapter reads, and refreshes both lists. Department depth
 * is kept in floor and the clickStack, and each level's left and right lists are cached in save so
 * back navigation can restore them. Subclasses supply the layouts and broadcast prefix and may
 * override queryData, isTeacher and needQueryPerson.
 */
package com.do1.minaim.activity.contact;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.contact.addfriends.FriendsActivity;
import com.do1.minaim.activity.contact.addfriends.FriendsUtil;
import com.do1.minaim.activity.contact.util.GetPinYin4j;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.DBManager;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonNodeAllSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.pager.ContactAdapter;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.parent.widget.BaseAdapterWrapper;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Subclasses must call initItems before any list, handler or overlay work, because those fields
 * are only assigned there.
 */
public abstract class ContactBaseActivity extends BaseActivity {
	
	/**
	 * Map keys shared by every contact entry that the fit and parse methods build, and read by the
	 * adapters and getAlpha.
	 */
	static final String USER_ID = "userId";
	static final String NAME = "personName";
	static final String ORG_ID = "orgId";
	static final String STATUS = "status";
	static final String SHOW_ORDER = "showOrder";
	static final String STAR = "star";
	static final String SORT_KEY = "pinyin";
	static final String NUMBER = "mobile";
	static final String FRIENDS = "friends";
	static final String ELEMENT_TYPE = "elementType";
	
	/**
	 * One-shot guard for the background import started in fillDepart; message 8, sent five seconds
	 * later, sets it back to true.
	 */
	private static boolean requsetImprotData = true;
	
	/**
	 * When true, onRightItemClick returns early if the contact list (type 2) is already showing,
	 * so no second refresh happens.
	 */
	public static boolean CTL_TYPE2_SHOULDEXIT = true;
	/**
	 * False makes the search box filter rightList in memory; true sends the search through
	 * queryData or local DB message 5.
	 */
	public static boolean searchLocal = false;
	/**
	 * When set, it is passed to new Intent(String), so it acts as the intent action for the
	 * contact detail screen instead of FriendsUtil's detail activity.
	 */
	public  static String contactDetailClass = null;
	/**
	 * Written by showViewById, not read in the shown code.
	 */
	boolean selectFlag = false;
	boolean isSearch = false;
	
	MyLetterListView letterListView;
	ListView leftListview;
	EditText keywordEdit;
	ListView rightListview;
	TextView overlay;
	
	public  Handler handler;
	
	/**
	 * Maps a section key from getAlpha to the index of the first publicList entry in that section,
	 * and is rebuilt by initAlpha.
	 */
	HashMap<String, Integer> alphaIndexer;
	BaseAdapterWrapper leftAdapter;
	BaseAdapterWrapper rightAdapter;
	
	/**
	 * Hides the letter overlay; it is posted with a delay after each letter touch.
	 */
	OverlayThread overlayThread;
	
	/**
	 * 1 means the department tree view and 2 means the flat contact list; onLeftItemClick and
	 * onRightItemClick switch it.
	 */
	int type = 1;
	
	List<Map<String, Object>> publicList = new ArrayList<Map<String, Object>>(); // 显示的通讯录
	List<Map<String, Object>> leftList = new ArrayList<Map<String, Object>>(); // 左侧菜单
	List<Map<String, Object>> rightList = new ArrayList<Map<String, Object>>(); // 右侧列表
	List<Map<String, Object>> starList = new ArrayList<Map<String, Object>>(); // 我的部门
	
	String keyword = "";
	
	/**
	 * Same length as the list passed to initAlpha, but only indexes where a new section starts
	 * hold a key, and the rest stay null.
	 */
	String sections[];

	/**
	 * Depth in the department tree: -1 before the first level is parsed, 0 at the top level, and
	 * raised by one on each parse unless isReflesh is set.
	 */
	int floor = -1;
	
	AQuery aq;
	Context context;
	
	View headView;

	/**
	 * True when the parsed level should also replace the left list from the cache; left-item
	 * clicks pass false so the left list stays put.
	 */
	boolean isRightRequest = true;
	/**
	 * Set by onBackClick before a top-level reload, so the next parse does not raise floor.
	 */
	boolean isReflesh = false;
	
	/**
	 * Blocks repeat searchOnyun calls until a response or handler message clears it.
	 */
	boolean loading = false;
	/**
	 * Node id of the last fillDepart call; parseOrgAndPerson checks it for empty to detect a
	 * top-level load.
	 */
	String isNodeId;
	public int curVersion,oldVerson;
	/**
	 * Level cache keyed as "<floor>floorleft" and "<floor>floorright", each holding the entry list
	 * for that side at that depth.
	 */
	Map<String, Object> save = new HashMap<String, Object>();
	public boolean choose;
	boolean flag ;
	
    /**
     * True when the current navigation came from the left list and false when it came from a
     * right-list node.
     */
    boolean clickLeft = true;
	/**
	 * Highlighted left-row positions, one pushed per navigation step and popped on back; the top
	 * is read by popping and pushing it again.
	 */
	Stack<Integer> clickStack = new Stack<Integer>();
	/**
	 * Cached top of clickStack for leftViewHandler; -1 forces a fresh read, and is reset after
	 * each push or pop.
	 */
	int popValue = -1;
	
	String from ; // 2: 默认通讯录      3：项目组针对角色选择          4.函数接口进入
	
	public String extCode = "" ; // 外部扩展进来定位 的通讯录
	public String busifrom = "";//过去接取进来 1: 上课 检索 ，2：老师点名 检索
	
	public int addPos = -1;
	boolean is_not_choose_count_self = false; // 已选人数是否不计自己
	
	public abstract int getLeftLayout(); // 左侧列表布局
	
	public abstract String getBroadcastName();  //前缀
	
	public abstract int getItemLayout(); // 内容布局 
	
	/**
	 * Builds the right list's header row at one pixel high, so it stays out of view until
	 * onRightItemClick expands it, and wires its six shortcut rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		context = this;
		headView = View.inflate(this, R.layout.contact_listview_head, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1);
		headView.setLayoutParams(lp);
		headView.findViewById(R.id.rowNewFriends).setOnClickListener(headOnclick);
		headView.findViewById(R.id.rowGroup).setOnClickListener(headOnclick);
		headView.findViewById(R.id.rowPublic).setOnClickListener(headOnclick);
		headView.findViewById(R.id.rowStage).setOnClickListener(headOnclick);
		headView.findViewById(R.id.rowBusi).setOnClickListener(headOnclick);
		headView.findViewById(R.id.rowCity).setOnClickListener(headOnclick);
	}
	
	
	/**
	 * Removes the letter overlay from the window manager, because initOverlay added it there
	 * directly and not as part of the activity layout.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(overlayThread);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		overlay = null;
	}
	
	/**
	 * Picks the first screen. If departments are off and from is not "3", or if the user is
	 * neither internal nor a teacher, it jumps to the contact list. Otherwise, when from is not
	 * "3", it loads the top department level or redraws the cached left list. With from "3" and
	 * departments shown, nothing happens here.
	 */
	public void ready(boolean choose) {
		this.choose = choose;
		if (!Constants.showNodeContact && !"3".equals(from)){
			onRightItemClick(null);
		}else if(!uservo.internalNode && !isTeacher() ){// 非内部人员 不显示部门菜单 直接跳到右侧列表
			onRightItemClick(null);
		}else if(!"3".equals(from)){
		     if (this.leftList.size() == 0) {
		    	 // 3 ：项目组选择过程中没有部门列表
					fillDepart("", "",true,true);
				} else {
					initList(leftList, choose);
				}
		}
	}
	
	/**
	 * Hook for subclasses; the default false means only internal users see the department menu.
	 */
	public boolean isTeacher(){
		return false;
	}

	/**
	 * Requests the whole contact roster; the reply comes back through response as message 2 and is
	 * parsed by parsePerson.
	 */
	public void fillContacts() {
	    showProgeress(30);
	    Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("wholeOrg", true);
		// From "3", the project-group pick, uses the user sync command; other callers ask for the
		// roster, with userType added when the roster command name contains that marker.
		if ("3".equals(from))
			send(ReceiviType.LIST_SYN_USER, getCmdId(), getBroadcastName(), dataMap);
		else
		{
			// 教师精简通讯录只显示进入权限的人
			if (ReceiviType.ROSTER.contains("NMXXT")) {
				// 教师的时候只显示可以进入权限的人
				dataMap.put("userType", BaseActivity.uservo.userType);
			}
			send(ReceiviType.ROSTER, getCmdId(), getBroadcastName(), dataMap);
		}
	}
	
	/**
	 * Asks for the starred-department list; response resets floor to -1 and posts the list as
	 * message 0.
	 */
	public void departRequest(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Constants.sessionManager.send(ReceiviType.LIST_STARDEPT, getCmdId(), getBroadcastName(), dataMap);
	}
	
	// 从数据库读取节点下的部门和人员
    public void checkLeftItem(Map<String, Object> map,String nodeId,String nodeType){
    	// The caller's map is cleared and refilled with this node's sub-departments and persons
    	// from the local DB, filtered by the user's security level, then posted as message 0.
    	map.clear();
		map.put("orgList", Constants.dbManager.queryCompanyNode(nodeId, false));
		map.put("personList", Constants.dbManager.queryNodePerson(nodeId,uservo.showSecuLevel));
		updateUi.obtainMessage(0, map).sendToTarget();
    }
    
	/**
	 * Loads one department level. isTopFloor hides the left list and tags the back image 0 so
	 * onBackClick resets to the top. Otherwise it tags it 1 for one-step back. The data comes from
	 * a server request, the local DB, or a server request after starting background imports, in
	 * that order of preference.
	 */
	public void fillDepart(String nodeId,String nodeType,boolean isTopFloor,boolean request) {
		isRightRequest = request;
	    showProgeress(30);
	    this.isNodeId = nodeId;
	    	if (isTopFloor) {
				leftListview.setVisibility(View.GONE);
				aq.id(R.id.leftImage).gone();
				aq.id(R.id.leftImage).tag(0);
			}else{
				aq.id(R.id.leftImage).background(R.drawable.btn_back);
				aq.id(R.id.leftImage).tag(1);
				aq.id(R.id.leftImage).visible();
				leftListview.setVisibility(View.VISIBLE);
			}
		// Both import modes ask the server for the node's children with LIST_ORG, and the reply is
		// parsed as message 0.
		if (PersonSyn.importData ){ //  或者直接接口请求
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("nodeId", nodeId);
			dataMap.put("orgId", uservo.orgId);
			Constants.sessionManager.send(ReceiviType.LIST_ORG, getCmdId(), getBroadcastName(), dataMap);
		
		}else if (DBManager.importData){
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("nodeId", nodeId);
			dataMap.put("orgId", uservo.orgId);
			Constants.sessionManager.send(ReceiviType.LIST_ORG, getCmdId(), getBroadcastName(), dataMap);
			
		}else if("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0")) 
				&& "1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0"))
				&& "1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0"))
				|| !Constants.NEED_UPDATE_SERVER ){
			// Local DB branch, taken when the three import flags in shared preferences each pass
			// the "1".endsWith check (the default "0" fails) or when no server update is needed.
			Map<String, Object> map = new HashMap<String, Object>();
			if("".equals(nodeId) && nodeId.length() < 1){
				map.clear();
				// At the top level the cached starList is shown at once, and departRequest is
				// posted after it to fetch a fresh starred list.
				updateUi.obtainMessage(0, starList).sendToTarget();
				updateUi.post(new Runnable() {
					@Override
					public void run() {
						departRequest();
					}
				});
			}else{
				checkLeftItem(map,nodeId,nodeType);
			}
		}else{
			// Starts at most one round of imports at a time. Each sync runs only for a flag that
			// has not passed the check, and message 8 re-arms the guard after five seconds.
			if (requsetImprotData && Constants.NEED_UPDATE_SERVER) {
				requsetImprotData = false;
				updateUi.sendEmptyMessageDelayed(8, 5 * 1000);
				if(!"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0")))
				{
					PersonSyn personSyn = new PersonSyn(this);
					personSyn.synPersonFromServer();
				}
				if(!"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0")))
				{
					PersonNodeAllSyn personNodeAllSyn = new PersonNodeAllSyn(this);
					personNodeAllSyn.request();
				}
				if(!"1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0")))
				{
					NodeSyn nodeSyn = new NodeSyn(this);
					nodeSyn.synNodeFromServer();
				}
			}
			// While imports run, the level is still fetched from the server, through the
			// starred-department request when baseTag is 5.
			if (baseTag == 5) {
				departRequest();
			} else {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("nodeId", nodeId);
				dataMap.put("orgId", uservo.orgId);
				Constants.sessionManager.send(ReceiviType.LIST_ORG, getCmdId(), getBroadcastName(), dataMap);
			}
		}
	}
	
	/**
	 * Server name search, sending the box text and the user's orgId; the reply is handled as
	 * message 6 by personYunSearch.
	 */
	public void searchOnyun() {
		if (!loading) {
			loading = true;
			showProgeress(30);
			keyword = keywordEdit.getText().toString();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("personName", keyword);
			dataMap.put("orgId", uservo.orgId);
			Constants.sessionManager.send(ReceiviType.SEARCH_USER_BY_NAME, getCmdId(), getBroadcastName(), dataMap);
		}
	}
	

	/**
	 * Binds the views and listeners. The right list gets the header view and a -1 top padding,
	 * which keeps the one-pixel collapsed header from showing.
	 */
	public void initItems() {
		aq.id(R.id.noResult).clicked(null);
		aq.id(R.id.searchLayout).gone();
		leftListview = aq.id(R.id.leftListview).getListView();
		leftListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		leftListview.setOnItemClickListener(leftListener);
		rightListview = aq.id(R.id.list_view).getListView();
		rightListview.addHeaderView(headView);
		rightListview.setPadding(0, -1, 0, 0);
		rightListview.setOnItemClickListener(rightListener);
		
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		((EditText) findViewById(R.id.keyword))
		.addTextChangedListener(new TextWatcher() {
					// Non-empty text filters or searches, and clearing the box reloads the full
					// list through queryData or fillContacts. keywordEdit is assigned after this
					// listener is added, and this callback only runs on later edits.
					public void onTextChanged(CharSequence s,
							int start, int before,
							int count) {
						if (s.length() > 0) {
							aq.id(R.id.clearBtn).visible();
							isSearch = true;
							keyword = keywordEdit.getText().toString();
							aq.id(R.id.noResult).gone();
							if (!searchLocal){
								List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								// In-memory filter by substring on name, mobile and pinyin. Each
								// rightList entry must hold all three keys, which parsePerson
								// always puts as strings. For example, keyword "li" keeps an entry
								// with pinyin "lixin".
								for (Map<String, Object> m : rightList){
									if (m.get("personName").toString().contains(keyword) ||
										m.get("mobile").toString().contains(keyword)		||
										m.get("pinyin").toString().contains(keyword)){
										list.add(m);
									}
								}
								initList(list, true);
							}else{
								// busifrom "1" and "2" route to the subclass queryData with codes
								// 200 and 201, and any other value runs the local DB search
								// through message 5.
								if("1".equals(busifrom)) {
									queryData(200);
								}
								else if("2".equals(busifrom)) {
									queryData(201); 
								}
								else {
									updateUi.sendEmptyMessage(5);
								}
							}
							
						}else {
							aq.id(R.id.clearBtn).gone();
							isSearch = false;
							if("1".equals(busifrom)) {
								queryData(200);
							}
							else if("2".equals(busifrom)) {
								queryData(201);
							}
							else {
								fillContacts();
							}
						}
					}

					@Override
					public void beforeTextChanged(
							CharSequence s,
							int start, int count,
							int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// Handler and overlay are created here, so the letter index and onDestroy depend on
		// initItems having run.
		keywordEdit = ((EditText) findViewById(R.id.keyword));
		
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}
	
	/**
	 * 检索入口，由子类按需重写
	 * @param actype
	 */
	public void queryData(int actype) {
		
	}
	

	/**
	 * Shows a list on the right. needOrder sorts it by pinyin, and in choose mode it is passed
	 * through getChooseList. The result is copied into publicList, the list the right adapter
	 * holds, and message 1 rebuilds the index and redraws.
	 */
	public void initList(List<Map<String, Object>> list,
			boolean needOrder) {
		if (list == null)
			list = new ArrayList<Map<String, Object>>();
		if (needOrder) {
			list = orderPublicList(list);
		}
		if(choose) {
			list = Wechat.getChooseList(list);
		}
		// Skips the clear and copy when the contents already match; this also covers list being
		// publicList itself, where clearing first would empty both.
		if (!publicList.equals(list)){
			publicList.clear();
			publicList.addAll(list);
		}
		updateUi.sendEmptyMessage(1);
	}

	/**
	 * Wraps a flat person list as a node reply with no departments, so parseOrgAndPerson can
	 * handle it the same way.
	 */
	public void nmxxtLoadPerson(List<Map<String, Object>> list){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgList", new ArrayList<Map<String, Object>>());
		map.put("personList", list);
		updateUi.obtainMessage(0, map).sendToTarget();
	}

	/**
	 * Dispatches server replies by command type to updateUi codes: org lists to 0, rosters to 2,
	 * name search to 6, starred departments to 0 after resetting floor and starList. loading is
	 * cleared first so searchOnyun can send again.
	 */
	@Override
	public void response(int requestId, ResultObject result) {
		loading = false;
		if(ReceiviType.LIST_ORG.equals(result.getCmdType()) ){
			updateUi.obtainMessage(0, result.getDataMap()).sendToTarget();
		}else if (ReceiviType.ROSTER.equals(result.getCmdType())) {
			updateUi.obtainMessage(2, result.getListMap()).sendToTarget();
		}else if (ReceiviType.LIST_SYN_USER.equals(result.getCmdType())) {
			updateUi.obtainMessage(2,result.getListMap()).sendToTarget();
		}else if (ReceiviType.SEARCH_USER_BY_NAME.equals(result.getCmdType())) {
			updateUi.obtainMessage(6,result.getListMap()).sendToTarget();
		}else if (ReceiviType.NMXXT_LIST_NODE_PERSON.equals(result.getCmdType())){
			nmxxtLoadPerson(result.getListMap());
		}else if (ReceiviType.LIST_STARDEPT.equals(result.getCmdType()) || 
				  ReceiviType.NMXXT_LIST_ALL_NODE.equals(result.getCmdType())){
			floor = -1;
			this.starList.clear();
			this.starList.addAll(result.getListMap());
			updateUi.obtainMessage(0, starList).sendToTarget();
		}else if (ReceiviType.APPLY_ROSTER.equals(result.getCmdType())) {
			if (result.isSuccess()) {
				updateUi.sendEmptyMessage(9);
				ToastUtil.showShortMsg(this,result.getDesc());
			}else {
				ToastUtil.showShortMsg(this,result.getDesc());
			}
			
		}
		
	}

	/**
	 * Appends one person entry per input row, with every value turned into a string ("null" when
	 * the key is missing), ORG_ID empty and ELEMENT_TYPE PERSON. A null or empty personList adds
	 * nothing.
	 */
	public void fitPersonList(List<Map<String, Object>> list, List<Map<String, Object>> personList) {
		if (personList == null || personList.size() == 0){
			return;
		}
		for (int i = 0; i < personList.size(); i++) {
			String dataItem = "" + personList.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, dataItem);
			cv.put(ORG_ID, "");
			cv.put(STATUS, "" + personList.get(i).get(STATUS));
			cv.put(SHOW_ORDER, "" + personList.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + personList.get(i).get("nodeId"));
			cv.put("nodeType", "" + personList.get(i).get("nodeType"));
			cv.put(USER_ID, "" + personList.get(i).get(USER_ID));
			cv.put(STAR, "" + personList.get(i).get(STAR));
			cv.put(NUMBER, "" + personList.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + personList.get(i).get(SORT_KEY));
			cv.put("infoSecuLevel", "" + personList.get(i).get("infoSecuLevel"));
			cv.put(ELEMENT_TYPE, ElementType.PERSON);
			cv.put("email", "" + personList.get(i).get("email"));
			cv.put("deptName", "" + personList.get(i).get("deptName"));
			cv.put("position", "" + personList.get(i).get("position"));
			list.add(cv);
		}
	}

	/**
	 * Appends one department entry per node, with an empty userId and the given star code ("9" for
	 * plain, "1" for starred), into list. It also inserts it at index i in upList. For example,
	 * upList [A,B] and one starred node S gives [S,A,B], so starred departments end up in front.
	 */
	public void fitNodeList(List<Map<String, Object>> list,List<Map<String, Object>> upList, List<Map<String, Object>> orgList,String star) {
		if (orgList == null || orgList.size() == 0){
			return;
		}
		for (int i = 0; i < orgList.size(); i++) {
			String dataItem = "" + orgList.get(i).get("nodeName");
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, dataItem);
			cv.put(NUMBER, "");
			cv.put(USER_ID, "");
			cv.put(STATUS, "");
			cv.put(SHOW_ORDER, "" + orgList.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + orgList.get(i).get("nodeId"));
			cv.put(STAR, star);
			cv.put(ORG_ID, "" + orgList.get(i).get("nodeId"));
			cv.put("nodeType", "" + orgList.get(i).get("nodeType"));
			cv.put(SORT_KEY, ("" + orgList.get(i).get(SORT_KEY)).trim());
			//部门项的邮箱,部门名,岗位名留空
			cv.put("email", "");
			cv.put("deptName", "");
			cv.put("position", "");
			cv.put(ELEMENT_TYPE, ElementType.NODE);
			// Original position of the node in its input list; rightListener pushes it onto
			// clickStack so the left list can highlight that row at the next level.
			cv.put("_realOrder", i);
			list.add(cv);
			upList.add(i,cv);
		}
	}
	
	/**
	 * left listview item view
	 */
	BaseAdapterWrapper.ItemViewHandler leftViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		// Colours the row at popValue, the top of clickStack, as selected. In choose mode it shows
		// a checkbox whose tag holds the checked state.
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			// Peeks the stack once per navigation and caches it in popValue until a click resets
			// it to -1.
			if (popValue == -1 && clickStack.size() > 0) {
				popValue = clickStack.pop();
				clickStack.push(popValue);
			}
			if (popValue == position) {
				itemView.setBackgroundResource(R.drawable.left_list_bg2);
			} else {
				itemView.setBackgroundResource(R.drawable.left_list_bg1);
			}
			final ImageView cbox = (ImageView) itemView.findViewById(R.id.cbox);
			if (!choose) {
				cbox.setVisibility(View.GONE);
			} else {
				cbox.setVisibility(View.VISIBLE);
				String isExit = "" + leftList.get(position).get("isExist");
				final String nodeId = "" + leftList.get(position).get("nodeId");
				final String nodeType;
				if (leftList.get(position).containsKey("nodeType")) {
					nodeType = leftList.get(position).get("nodeType").toString();
				} else {
					nodeType = "";
				}
				if ("1".equals(isExit)) {
					cbox.setTag(1);
					cbox.setImageResource(R.drawable.check_more_hover);
				} else {
					cbox.setTag(0);
					cbox.setImageResource(R.drawable.check_more);
				}
				cbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggling a department removes or adds its node in the static selection
						// calls and then requests its members, with flag 1 for removal and 0 for
						// addition.
						if ("1".equals("" + v.getTag())) {
							v.setTag(0);
							cbox.setImageResource(R.drawable.check_more);
							Wechat.removeNode(nodeId);
							showProgeress(30);
							Wechat.request(nodeId, nodeType, true, 1);
						} else {
							v.setTag(1);
							cbox.setImageResource(R.drawable.check_more_hover);
							Wechat.addNode(nodeId);
							showProgeress(30);
							Wechat.request(nodeId, nodeType, true, 0);
						}
					}
				});
			}
		}
	};

	/**
	 * right listview item view
	 */
	BaseAdapterWrapper.ItemViewHandler rightViewHandler = new BaseAdapterWrapper.ItemViewHandler() {
		// Fills one contact row. Department rows have an empty userId and get the department icon,
		// while person rows load an avatar. status "0" shows the unused label, and choose mode
		// adds a checkbox and a click handler on the row layout.
		@Override
		public void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent) {
			final ImageView cbox = (ImageView) itemView.findViewById(R.id.cbox);
			LinearLayout clayout = (LinearLayout) itemView.findViewById(R.id.clayout);
			String isExit = "" + publicList.get(position).get("isExist");
			final String userId = "" + publicList.get(position).get(USER_ID);
			final String personName = "" + publicList.get(position).get(NAME);
			final String nodeId = "" + publicList.get(position).get("nodeId");
			final String nodeType;
			if (publicList.get(position).containsKey("nodeType")) {
				nodeType = publicList.get(position).get("nodeType").toString();
			} else {
				nodeType = "";
			}
			final String mobile = "" + publicList.get(position).get(NUMBER);
			String inchat = "" + publicList.get(position).get("inchat");
			final String email = "" + publicList.get(position).get("email");
			final String deptName = "" + publicList.get(position).get("deptName");
			final String positions = "" + publicList.get(position).get("position");
			final ImageView imgView = (ImageView) itemView.findViewById(R.id.image_view);
			// The image and checkbox state are set in a posted runnable, based on whether the node
			// or userId is currently selected.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ("".equals(userId)) {
						imgView.setImageResource(R.drawable.logo_depart);
						if (choose) {
							if (Wechat.isExistNode(nodeId)) {
								cbox.setImageResource(R.drawable.check_more_hover);
							} else {
								cbox.setImageResource(R.drawable.check_more);
							}
						}
					} else {
						ImageViewTool.getAsyncImageBg(getUserLogoUrl(userId), imgView, R.drawable.logo_default, true);
						if (choose) {
							if (Wechat.isExistUserId(userId)) {
								cbox.setImageResource(R.drawable.check_more_hover);
							} else {
								cbox.setImageResource(R.drawable.check_more);
							}
						}
					}
				}
			});
			String status = "" + publicList.get(position).get(STATUS);
			if ("0".equals(status)) {
				itemView.findViewById(R.id.unuseText).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.unuseText).setVisibility(View.GONE);
			}
			if (!choose) {
				cbox.setVisibility(View.GONE);
			} else {
				cbox.setVisibility(View.VISIBLE);
				if ("1".equals(isExit)) {
					clayout.setTag(1);
					cbox.setImageResource(R.drawable.check_more_hover);
				} else {
					clayout.setTag(0);
					cbox.setImageResource(R.drawable.check_more);
				}
				// The arrow shows only on department rows, which have no userId.
				if (!ValidUtil.isNullOrEmpty(userId)) {
					itemView.findViewById(R.id.arraw).setVisibility(View.GONE);
				} else {
					itemView.findViewById(R.id.arraw).setVisibility(View.VISIBLE);
				}
				// 已在会话中的人员，或函数接口进入时的自己，不可选
				if (!"1".equals(inchat) && (!"4".equals(from) || !userId.equals(uservo.userId))) {
					// The layout tag tracks the checked state across clicks: 1 means checked, set
					// first from the entry's isExist.
					clayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Department rows select or deselect the whole node and request its
							// members; person rows add or remove the single user.
							if (ValidUtil.isNullOrEmpty(userId)) {
								if ("1".equals("" + v.getTag())) {
									v.setTag(0);
									cbox.setImageResource(R.drawable.check_more);
									Wechat.removeNode(nodeId);
									showProgeress(30);
									Wechat.request(nodeId, nodeType, true, 1);
								} else {
									v.setTag(1);
									cbox.setImageResource(R.drawable.check_more_hover);
									Wechat.addNode(nodeId);
									showProgeress(30);
									Wechat.request(nodeId, nodeType, true, 0);
								}
							} else {
								if ("1".equals("" + v.getTag())) {
									v.setTag(0);
									cbox.setImageResource(R.drawable.check_more);
									Wechat.removeUserId(userId);
								} else {
									v.setTag(1);
									cbox.setImageResource(R.drawable.check_more_hover);
									Wechat.addUserId(userId, personName, mobile, "", email, deptName, positions);
								}
								// Refreshes the selected-count text after each person toggle.
								updateUI();
							}
						}
					});
				} else {
					clayout.setOnClickListener(null);
				}
			}
		}
	};
	
	/**
	 * left listview adapter
	 */
	public void setLeftList() {
		// Builds the left adapter once over leftList, and later calls only notify it; leftList is
		// refilled in place elsewhere so the adapter keeps seeing it.
		String[] names = new String[] { NAME };
		int[] ids = new int[] { R.id.name };
		if(choose)leftList = Wechat.getChooseList(leftList);
		if (leftAdapter == null) {
			ContactAdapter simpleAdapter = new ContactAdapter(this,leftList, getLeftLayout(), names, ids);
			leftAdapter = new BaseAdapterWrapper(simpleAdapter, leftViewHandler);
			leftListview.setAdapter(leftAdapter);
		} else {
			leftAdapter.notifyDataSetChanged();
		}
		// Selection is posted so it runs after the list has laid out the new data; -1 from an
		// empty clickStack means no row.
		leftListview.post(new Runnable() {
			@Override
			public void run() {
				leftListview.setSelection(getLeftSelection()); // 左边部门默认选中
			}
		});
	}

	/**
	 * right listview adapter
	 * 
	 * @param needInit
	 *            是否重置AlphaIndexer
	 */
	public void setAdapter(boolean needInit) {
		// needInit rebuilds the letter index from publicList before drawing.
		if(needInit)initAlpha(publicList);
		// The adapter holds publicList itself, which is why every update clears and refills that
		// list rather than replacing it.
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
	 * Records the first index of each section. Each entry's key comes from getAlpha and is
	 * compared with the previous entry's key. For example, keys [$,$,A,A,B] give $→0, A→2, B→4,
	 * with sections filled only at 0, 2 and 4.
	 */
	public void initAlpha(List<Map<String, Object>> list) {
		// 初始化汉语拼音首字母弹出提示框
		if (alphaIndexer == null) {
			alphaIndexer = new HashMap<String, Integer>();
		} else {
			alphaIndexer.clear();
		}
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			String currentStr = getAlpha("" + list.get(i).get(USER_ID), ""
					+ list.get(i).get(SORT_KEY), "" + list.get(i).get(STAR),
					"" + list.get(i).get(SHOW_ORDER));
			// 上一个汉语拼音首字母，如果不存在为“”
			String previewStr = (i - 1) >= 0 ? getAlpha(
					"" + list.get(i - 1).get(USER_ID),
					"" + list.get(i - 1).get(SORT_KEY),
					"" + list.get(i - 1).get(STAR),
					"" + list.get(i - 1).get(SHOW_ORDER)) : "";
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha("" + list.get(i).get(USER_ID),
						"" + list.get(i).get(SORT_KEY),
						"" + list.get(i).get(STAR),
						"" + list.get(i).get(SHOW_ORDER));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}
	
	/**
	 * 获取左侧列表需要选中哪一个
	 * @return int
	 */
	private int getLeftSelection(){
		// Peeks clickStack by pop then push, leaving it unchanged.
		int c = -1;
		if (clickStack.size() > 0){
			c = clickStack.pop();
			clickStack.push(c);
		}
		return c;
	}
	
	/**
	 * left listview click event
	 */
	AdapterView.OnItemClickListener leftListener = new AdapterView.OnItemClickListener() {
		// Navigates sideways inside the current level. Pushing the position and lowering floor
		// before fillDepart means the parse raises floor back to the same depth. The request flag
		// false keeps the left list unchanged.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			aq.id(R.id.progressLayout).gone();
			clickLeft = true;
			clickStack.push(position);
			popValue = -1;
			floor--;
			int start = leftListview.getFirstVisiblePosition();
			int end = leftListview.getLastVisiblePosition();
			// Backgrounds of visible children are set directly, so the highlight changes at once;
			// getChildAt takes offsets from the first visible row.
			for (int i = start; i <= end; i++) {
				View child = leftListview.getChildAt(i - start);
				if (position == i) {
					child.setBackgroundResource(R.drawable.left_list_bg2);
				} else {
					child.setBackgroundResource(R.drawable.left_list_bg1);
				}
			}
			
			String nodeId = leftList.get(position).get("nodeId").toString();
			String nodeType = leftList.get(position).get("nodeType").toString();
			fillDepart(nodeId,nodeType, false,false);
		}
	};

	/**
	 * right listview click event
	 */
	AdapterView.OnItemClickListener rightListener = new AdapterView.OnItemClickListener() {
		// Positions are offset by one because of the header view added in initItems, so entry
		// position-1 of publicList is the tapped one.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			aq.id(R.id.progressLayout).gone();
			// In contact-list mode a tap opens the detail screen with userId, name and security
			// level, unless choosing; in choose mode it does nothing.
			if (type == 2) {
				if (!choose) {
					Intent intent = null;
					if (contactDetailClass != null) {
						intent = new Intent(contactDetailClass);
					} else {
						intent = new Intent(FriendsUtil.getInstance().getDetailActivity());
					}
					String uid = ("" + publicList.get(position - 1).get(USER_ID));
					Log.d(publicList.get(position - 1).get(USER_ID).toString());
					String infoSecuLevel ="";
					if(publicList.get(position - 1).get("infoSecuLevel") !=null ){
						infoSecuLevel = ""+publicList.get(position - 1).get("infoSecuLevel");
					}
					intent.putExtra("infoSecuLevel", infoSecuLevel);// 信息密级
					String name = ("" + publicList.get(position - 1).get(NAME));
					intent.putExtra(USER_ID, uid);
					intent.putExtra(NAME, name);
					startActivity(intent);
				}
				return;
			}
			// In department mode an empty nodeId marks a person, which opens details; any other
			// entry is a department to drill into.
			String nodeId = publicList.get(position - 1).get("nodeId").toString();
			String nodeType = ""+publicList.get(position - 1).get("nodeType");
			if (ValidUtil.isNullOrEmpty(nodeId)) {//为叶子节点情况
				if (!choose) {
					Intent intent = null;
					if(contactDetailClass != null){
						intent = new Intent(contactDetailClass);
					}else{
						intent = new Intent(FriendsUtil.getInstance().getDetailActivity());
					}
					String uid = publicList.get(position - 1).get(USER_ID).toString();
					String name = publicList.get(position - 1).get(NAME).toString();
					String infoSecuLevel =publicList.get(position - 1).get("infoSecuLevel").toString();// 信息密级
					intent.putExtra("infoSecuLevel", infoSecuLevel);
					intent.putExtra(USER_ID, uid);
					intent.putExtra(NAME, name);
					startActivity(intent);
				}
			} else {
				// Drilling down records the node's _realOrder for the next level's left highlight
				// and asks for the left list to be replaced (request true).
				clickStack.push((Integer)publicList.get(position - 1).get("_realOrder"));
				popValue = -1;
				clickLeft = false;
				fillDepart(nodeId,nodeType,false,true);
			}
		}
	};

	/**
	 * Main-thread dispatcher: 0 parses a department level, 1 redraws the right list, 2 parses a
	 * roster, 3 and 4 save to DB, 5 and 6 show local and server search results, 7 redraws the left
	 * list, 8 re-arms imports, 9 hides progress, and 10 shows progress with an optional text.
	 */
	Handler updateUi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			if (msg.what == 0) {
				parseOrgAndPerson(msg); // 解析 orgs/persons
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
				personLocalSeearch(msg);
			} else if (msg.what == 6) { // 在线搜索结果
				personYunSearch(msg);
			} else if (msg.what == 7) {
				setLeftList();
			} else if (msg.what == 8) {
				requsetImprotData = true;
			}else if (msg.what == 9) {
				aq.id(R.id.progressLayout).gone();
			}else if (msg.what == 10) {
				aq.id(R.id.progressLayout).visible();
				if (msg.obj !=null) {
					aq.id(R.id.tv_text).text(msg.obj+"");
				}
			}
		}
	};

	/**
	 * Header shortcuts open the friends and group screens directly; the other four are started for
	 * a result with request code 1.
	 */
	View.OnClickListener headOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rowNewFriends) {
				Intent intent = new Intent(context,FriendsActivity.class);
				startActivity(intent);
			} else if (id == R.id.rowGroup) {
				Intent intent = new Intent(context,ContactGroupActivity.class);
				startActivity(intent);
			} else if (id == R.id.rowPublic) {
				Intent intent = new Intent(context,PublicNoActivity.class);
				startActivityForResult(intent, 1);
			} else if (id == R.id.rowStage) {
				Intent intent = new Intent(context,ContactStage.class);
				startActivityForResult(intent, 1);
			} else if (id == R.id.rowBusi) {
				Intent intent = new Intent(context,ContactBusi.class);
				startActivityForResult(intent, 1);
			} else if (id == R.id.rowCity) {
				Intent intent = new Intent(context,ContactCitys.class);
				startActivityForResult(intent, 1);
			}
		}
	};
	
	/**
	 * Turns one department reply into the right list and the level cache. msg.obj is either a map
	 * holding orgList, personList and starDeptList, or a list of starred departments. Each source
	 * format is read into the three lists, which are then merged, sorted and stored for this
	 * floor.
	 */
	public void parseOrgAndPerson(Message msg) {
		// A reply after a back-to-top refresh keeps floor as it is; any other reply goes one level
		// deeper.
		if (isReflesh) {
			isReflesh = false;
		} else {
			floor++;
		}
		
		List<Map<String, Object>> orgList = null;
		List<Map<String, Object>> personList = null;
		List<Map<String, Object>> starDeptList = null;
		Map<String, Object> dataMap = null;
		List<Map<String, Object>> listMap = null;
		
		if (msg.obj instanceof ArrayList) {
			listMap = (List<Map<String, Object>>) msg.obj;
		}
		if (msg.obj instanceof HashMap) {
			dataMap = (Map<String, Object>) msg.obj;
		}
		
		//---以下读取所对应的orgs/persons
		if (!needQueryPerson() )
		{
			// Subclasses that return false from needQueryPerson get the lists as posted, with no
			// JSON parsing.
			if (dataMap != null){
				orgList = (List<Map<String, Object>>) dataMap.get("orgList");
				personList = (List<Map<String, Object>>)dataMap.get("personList");
			}else if (listMap != null){
				orgList = listMap;
			}
		} else if (PersonSyn.importData) {  // importData:使用Json中的数据
			// ""+value turns a missing key into the text "null", so that text is checked before
			// parsing JSON.
			orgList = JsonUtil.jsonArray2List("" + dataMap.get("orgList"));
			personList = JsonUtil.jsonArray2List("" + dataMap.get("personList"));
			String starDeptJson = "" + dataMap.get("starDeptList");
			if (!"null".equals(starDeptJson)) {
				starDeptList = JsonUtil.jsonArray2List(starDeptJson);
			} else {
				starDeptList = null;
			}
		}else if(DBManager.importData){
			String orgJson = "" + dataMap.get("orgList");
			if (!"null".equals(orgJson)) {
				orgList = JsonUtil.jsonArray2List(orgJson);
			} else {
				orgList = null;
			}
			String personJson = "" + dataMap.get("personList");
			if (!"null".equals(personJson)) {
				personList = JsonUtil.jsonArray2List(personJson);
			} else {
				personList = null;
			}
			String starDeptJson = "" + dataMap.get("starDeptList");
			if (!"null".equals(starDeptJson)) {
				starDeptList = JsonUtil.jsonArray2List(starDeptJson);
			} else {
				starDeptList = null;
			}
		}else if("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0")) 
				&& "1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0"))
				&& "1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0"))
				){ 
			// Top level from the local DB: the whole company tree and persons under root "0" are
			// read, and the posted list becomes the starred departments.
			if("".equals(isNodeId) && isNodeId.length() < 1){
				if (needQueryPerson()) {
					orgList = Constants.dbManager.queryCompanyAll("0");
					personList = Constants.dbManager.queryCompanyPerson("0",uservo.showSecuLevel);
					starDeptList = listMap;
				}else{
					orgList = listMap;
				}
			}else if (dataMap != null) {
				if (dataMap.get("orgList") != null) {
					// Server replies may carry JSONArray values, which are parsed, while DB reads
					// carry lists, which are used as they are.
					if (dataMap.get("orgList") instanceof JSONArray) {
						orgList = JsonUtil.jsonArray2List("" + dataMap.get("orgList"));
						personList = JsonUtil.jsonArray2List("" + dataMap.get("personList"));
						String starDeptJson = "" + dataMap.get("starDeptList");
						if (!"null".equals(starDeptJson)) {
							starDeptList = JsonUtil.jsonArray2List(starDeptJson);
						} else {
							starDeptList = null;
						}
					} else {
						orgList = (List<Map<String, Object>>) dataMap.get("orgList");
						personList = (List<Map<String, Object>>) dataMap.get("personList");
						starDeptList = (List<Map<String, Object>>) dataMap.get("starDeptList");
					}
				}
			}

		} else if (dataMap == null) {
			// With no map, the posted list is the starred-department list alone.
			starDeptList = listMap;
		} else {
			if (dataMap.get("orgList") instanceof JSONArray) {
				orgList = JsonUtil.jsonArray2List("" + dataMap.get("orgList"));
				personList = JsonUtil.jsonArray2List("" + dataMap.get("personList"));
				String starDeptJson = "" + dataMap.get("starDeptList");
				if (!"null".equals(starDeptJson)) {
					starDeptList = JsonUtil.jsonArray2List(starDeptJson);
				} else {
					starDeptList = null;
				}
			} else {
				orgList = (List<Map<String, Object>>) dataMap.get("orgList");
				personList = (List<Map<String, Object>>) dataMap.get("personList");
				starDeptList = (List<Map<String, Object>>) dataMap.get("starDeptList");
			}
			
		}

		// list becomes the right side and upList the next level's left side, with plain
		// departments marked star "9".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> upList = new ArrayList<Map<String, Object>>();
		fitNodeList(list, upList, orgList, "9");
		fitPersonList(list, personList);
		
		
		if (list.size() >= 0) {  
			list = orderPublicList(list);
			// Shifts each department's _realOrder by the number of starred departments, so it
			// still matches that department's index in upList once the starred ones are inserted
			// in front. For example, with two starred, index 0 becomes 2.
			if (starDeptList != null) {
				for (Map<String, Object> map : list) {
					Object realOrder = map.get("_realOrder");
					if (realOrder != null) {
						map.put("_realOrder", ((int) realOrder)	+ starDeptList.size());
					}
				}
			}
			if (starDeptList!=null && starDeptList.size() > 0) {
				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				fitNodeList(tempList, upList, starDeptList, "1");
				list.addAll(0, tempList);
			}
			// Already sorted, so initList only applies choose filtering and copies into
			// publicList.
			initList(list, false);
			// At the top level the next left list is the whole shown right list, including
			// persons.
			if (floor == 0) {
				upList.clear();
				upList.addAll(publicList);
			}else{
				orderPublicList(upList);
			}
			// The left list for this floor is taken from the cache, stored by the parse one level
			// up, and message 7 redraws it.
			if (isRightRequest) {
				List<Map<String, Object>> toSetLeft = (List<Map<String, Object>>) save.get(""+ floor + "floorleft");
				if (toSetLeft == null) {
					toSetLeft = new ArrayList<Map<String, Object>>();
				}
				leftList.clear();
				leftList.addAll(toSetLeft);
				updateUi.obtainMessage(7).sendToTarget();
			}
			
			// Caches this level so onBackClick and onLeftItemClick can restore it without a
			// request.
			save.put("" + (floor + 1) + "floorleft", upList);
			save.put("" + floor + "floorright", list);
		} else { // 点击子节点 没有组织和人员
			if (!clickLeft) {
				floor--;
			}
		}
		updateUi.sendEmptyMessage(9);
	}


	/**
	 * Hook: true makes parseOrgAndPerson parse the reply by import mode; subclasses return false
	 * to use the posted lists as they are.
	 */
	public boolean needQueryPerson() {
		return true;
	}

	/**
	 * Rebuilds rightList from a roster reply with every value turned into a string. Empty results
	 * still clear publicList and redraw, so stale rows disappear.
	 */
	public void parsePerson(Message msg) {
		rightList.clear();
		List<Map<String, Object>> datalist = (List<Map<String, Object>>) msg.obj;

		for (int i = 0; i < datalist.size(); i++) {
			String dataItem = "" + datalist.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, dataItem);
			cv.put(ORG_ID, "");
			cv.put(STATUS, "" + datalist.get(i).get(STATUS));
			cv.put(SHOW_ORDER, "" + datalist.get(i).get(SHOW_ORDER));
			cv.put("nodeId", "" + datalist.get(i).get("nodeId"));
			cv.put("deptName", "" + datalist.get(i).get("deptName"));
			cv.put(USER_ID, "" + datalist.get(i).get(USER_ID));
			cv.put(STAR, "" + datalist.get(i).get(STAR));
			cv.put(NUMBER, "" + datalist.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + datalist.get(i).get(SORT_KEY));
			cv.put(FRIENDS, "" + datalist.get(i).get(FRIENDS));
			cv.put(ELEMENT_TYPE, ElementType.PERSON);
			if("3".equals(from)){//项目组选择，不显示管理员，只显示本部门人员
				if (dataItem.contains("管理员")||!cv.get("deptName").toString().equals(uservo.deptName)) continue;
				rightList.add(cv);
				Wechat.addUserId("" + datalist.get(i).get("userId"),
						"" + datalist.get(i).get("personName"),
						"" + datalist.get(i).get("mobile"),
						"" + datalist.get(i).get("shortMobile"),
						"" + datalist.get(i).get("email"),
						"" + datalist.get(i).get("deptName"),
						"" + datalist.get(i).get("position")
										);
			}else{
				rightList.add(cv);
			}
		}
		
		// Project-group mode adds every kept person to the selection while parsing, so the count
		// is refreshed once afterwards.
		if("3".equals(from)) updateUI();
		
		// In choose mode initList sorts and applies the choose filter; otherwise the list is
		// sorted and copied here, and the index is built by message 1.
		if (rightList.size() > 0) {
			aq.id(R.id.noResult).gone();
			if (choose) {
				initList(rightList, true);
			} else {
				rightList = orderPublicList(rightList);
				publicList.clear();
				publicList.addAll(rightList);
				updateUi.sendEmptyMessage(1);
			}
		} else {
			aq.id(R.id.progressLayout).gone();
			publicList.clear();
			publicList.addAll(rightList);
			updateUi.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Stores departments as group rows (isGroup "1") in the local person table, with no userId and
	 * status "0".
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
	 * Stores persons as non-group rows (isGroup "0") with an empty nodeId, renaming shortMobile to
	 * shortNo and position to postName.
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
	 * Searches the local person table. Type 1 matches only group rows and type 2 only persons, and
	 * a non-empty keyword adds a LIKE on name or pinyin.
	 */
	public void personLocalSeearch(Message msg) {
		keyword = keywordEdit.getText().toString();
		String where;
		// Single quotes are doubled so the keyword stays inside the SQL literal; for example a'b
		// becomes a''b.
		if (ValidUtil.isNullOrEmpty(keyword))
			where = "where "+(type == 1 ? "isGroup = '1'" : "isGroup != '1'");
		else {
			// 转义单引号，避免拼接出错误的SQL
			String safeKeyword = keyword.replace("'", "''");
			where = "where "+(type == 1 ? "isGroup = '1'" : "isGroup != '1'" )+" and (personName like '%"+safeKeyword+"%' or pinyin like '%"+safeKeyword+"%')";
		}
		List<Map<String, Object>> list = Constants.dbManager.queryPersonMap(where);
		initList(list, true);
	}
	
	/**
	 * Shows server search hits. The entries hold only name, userId, star, mobile, pinyin and
	 * friends, and are sorted by initList.
	 */
	public void personYunSearch(Message msg) { //response
		List<Map<String, Object>> datalist = (List<Map<String, Object>>) msg.obj;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < datalist.size(); i++) {
			String dataItem = "" + datalist.get(i).get(NAME);
			Map<String, Object> cv = new HashMap<String, Object>();
			cv.put(NAME, dataItem);
			cv.put(ORG_ID, "");
			cv.put(USER_ID, "" + datalist.get(i).get(USER_ID));
			cv.put(STAR, "" + datalist.get(i).get(STAR));
			cv.put(NUMBER, "" + datalist.get(i).get(NUMBER));
			cv.put(SORT_KEY, "" + datalist.get(i).get(SORT_KEY));
			cv.put(FRIENDS, "" + datalist.get(i).get(FRIENDS));
			list.add(cv);
		}
		// The no-result and search-online views are hidden only when something was found.
		if (list.size() != 0) {
			aq.id(R.id.noResult).gone();
			aq.id(R.id.searchYun).gone();
		}
		initList(list, true);
		aq.id(R.id.progressLayout).gone();
	}

	/**
	 * 刷新已选择人数
	 */
	public void updateUI() {
		// Unless the user is excluded, the user is added to the selection, so the shown count
		// subtracts one. For example, a count of 3 shows 2 selected.
		if (!is_not_choose_count_self) {
			Wechat.addMyself();
		}
		aq.id(R.id.progressLayout).gone();
		// The send button is made clickable only once someone besides the counted self is chosen.
		if (Wechat.getCount() > 1) {
			aq.id(R.id.wechat).clickable(true);
			if (is_not_choose_count_self) {
				aq.id(R.id.tiptext).text("已选择" + Wechat.getCount() + "人");
			} else {
				aq.id(R.id.tiptext).text("已选择" + (Wechat.getCount() - 1) + "人");
			}
		} else if (is_not_choose_count_self) {
			aq.id(R.id.tiptext).text("已选择" + Wechat.getCount() + "人");
		} else {
			aq.id(R.id.tiptext).text("");
		}
	}
	
	/**
	 * Hides the letter overlay; LetterListViewListener posts it 1500 ms after each touch.
	 */
	class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs the node sync and then the person sync off the main thread, and does nothing after
	 * finishing.
	 */
	class CheckContactAndYun extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			ContactUtil contactUtil = new ContactUtil(ContactBaseActivity.this);
			NodeSyn nodeSyn = new NodeSyn(ContactBaseActivity.this);
			nodeSyn.synNodeFromServer();
			PersonSyn personSyn = new PersonSyn(ContactBaseActivity.this);
			personSyn.synPersonFromServer();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	

	/**
	 * Posts the slide-in of the tips bar and starts its icon animation, if the background is an
	 * AnimationDrawable.
	 */
	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 显示提示
				aq.id(R.id.tipsLayout).animate(R.anim.push_top_in);
				aq.id(R.id.tipsLayout).visible();
				// 启动图片播放
				ImageView image = aq.id(R.id.laba).getImageView();
				if (image.getBackground() instanceof AnimationDrawable) {
					AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
					animationD.start();
				}
			}
		});
	}

	/**
	 * 关闭版本提示
	 */
	public void tipClick() {
		// Slides the tips bar out and stops the icon animation.
		aq.id(R.id.tipsLayout).animate(R.anim.push_right_out);
		aq.id(R.id.tipsLayout).gone();
		ImageView iv = aq.id(R.id.laba).getImageView();
		if (iv.getBackground() instanceof AnimationDrawable) {
			// 停止动画
			AnimationDrawable animationD = (AnimationDrawable) iv
					.getBackground();
			animationD.stop();
		}
	}

	/**
	 * Same steps as tipClick; hideTipsLayout calls this only when the bar is visible.
	 */
	public void clearClick() {
		// 关闭提示
		aq.id(R.id.tipsLayout).animate(R.anim.push_right_out);
		aq.id(R.id.tipsLayout).gone();
		// 关闭历史信息广播动画
		ImageView image = aq.id(R.id.laba).getImageView();
		if (image.getBackground() instanceof AnimationDrawable) {
			// 停止动画
			AnimationDrawable animationD = (AnimationDrawable) image.getBackground();
			animationD.stop();
		}
	}

	public void hideTipsLayout() {
		if (aq.id(R.id.tipsLayout).getView().getVisibility() == View.VISIBLE) {
			clearClick();
		}
	}

	/**
	 * Every pinyin sort goes through here, using the pinyin key of each entry.
	 */
	public List<Map<String, Object>> orderPublicList(List<Map<String, Object>> list) {
		return GetPinYin4j.orderByPinyin(list, SORT_KEY);
	}

	/**
	 * The overlay is added straight to the window manager, untouchable and unfocusable, so it
	 * floats over the list without taking input; onDestroy removes it.
	 */
	private void initOverlay() {
		if (overlay == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			overlay = (TextView) inflater.inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}
	}

	/**
	 * Section key for one entry. A blank sort key gives "#". A non-empty order gives "$" for
	 * departments and "#" for persons. Star "1" gives "*" and star "9" gives "$". Otherwise it is
	 * the uppercased first letter, for example "zhang" gives "Z", or "#" for a non-Latin first
	 * character.
	 */
	public String getAlpha(String userId, String un, String star, String order) {
		String result = "";
		if (un == null) {
			result = "#";
		} else if (un.trim().length() == 0) {
			result = "#";
		}else if (!ValidUtil.isNullOrEmpty(order)) {
		    result = ValidUtil.isNullOrEmpty(userId) ?  "$" : "#"; 
		} else {
			if ("1".equals(star)) {
				result = "*";
			} else if ("9".equals(star)) {
				result = "$";
			} else {
				char c = un.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {
					result = (c + "").toUpperCase();
				} else {
					result = "#";
				}
			}
		}
		return result;
	}

	/**
	 * Redraws both lists without rebuilding the letter index; the left one only when it is
	 * visible.
	 */
	public void flashView(){
		setAdapter(false);
		if (leftListview.getVisibility() == View.VISIBLE)setLeftList();
	}
	

	/**
	 * Jumps the right list to the first entry of the touched letter and shows the letter briefly.
	 * Letters with no entry are ignored.
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				rightListview.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancels any pending hide so the 1500 ms delay restarts from the latest touch.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * Row holder for choose mode; ViewHolder adds the divider line used outside choose mode.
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
	 * Right-list adapter over the list given at construction, publicList in setAdapter. It draws a
	 * section title above each row whose getAlpha key differs from the one before.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> list;

		public ListAdapter(Context context, List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChooseHolder holder;
			// The holder type is fixed when the row is inflated, based on choose at that time;
			// later code checks instanceof before touching the divider.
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
				holder = (ChooseHolder) convertView.getTag();
			}
			Map<String, Object> cv = list.get(position);
			holder.name.setText("" + cv.get(NAME));
			holder.number.setText("" + cv.get(NUMBER));
			// 当前首字母与上一项不同时显示分组标题
			String currentStr = getAlpha("" + list.get(position).get(USER_ID),
					"" + list.get(position).get(SORT_KEY),
					"" + list.get(position).get(STAR),
					"" + list.get(position).get(SHOW_ORDER));
			String previewStr;
			if (position - 1 >= 0) {
				previewStr = getAlpha("" + list.get(position - 1).get(USER_ID),
						"" + list.get(position - 1).get(SORT_KEY),
						"" + list.get(position - 1).get(STAR),
						"" + list.get(position - 1).get(SHOW_ORDER));
			} else {
				// A single space never equals a getAlpha key, so the first row always shows its
				// title.
				previewStr = " ";
			}
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				if (!choose && holder instanceof ViewHolder) {
					((ViewHolder) holder).imgline.setVisibility(View.VISIBLE);
				}
				// "$" rows get the fixed department title. "*" and "#" get a department or person
				// variant chosen by ELEMENT_TYPE, and letters show as they are.
				if ("$".equals(currentStr)) {
					holder.alpha.setText("部门");
				} else if ("*".equals(currentStr)) {
					holder.alpha.setText(ElementType.NODE == list.get(position).get(ELEMENT_TYPE)
							? "星标部门" : "星标联系人");
				} else if ("#".equals(currentStr)) {
					holder.alpha.setText(ElementType.NODE == list.get(position).get(ELEMENT_TYPE)
							? "重要部门" : "重要联系人");
				} else {
					holder.alpha.setText(currentStr);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
				if (!choose && holder instanceof ViewHolder) {
					((ViewHolder) holder).imgline.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Stores the version pair and reruns the version check on the main thread.
	 */
	public void showTipsLayout(int cver,int over) {
		oldVerson = over;
		curVersion = cver;
		checkVersion();
	}

	/**
	 * Each pair of stored versions counts as current only when top and current are equal and above
	 * zero. For example, top 5 and current 5 is current, while 5 and 4 is not. Unless both the
	 * node pair and the contact pair are current, the new-version flag is set and the tips bar
	 * shows.
	 */
	public void checkVersion() {
		handler.post(new Runnable() {
			public void run() {
				boolean node = false;
				String nodeTopv = Constants.sharedProxy.getString(ShareType.NODE_VERSON_TOP, "0");
				String nodeCurv = Constants.sharedProxy.getString(ShareType.NODE_VERSON, "0");
				int nodet = Integer.parseInt(nodeTopv);
				int nodec = Integer.parseInt(nodeCurv);
				if (nodet == nodec && nodet > 0 && nodec > 0) {
					node = true;
				}
				String topv = Constants.sharedProxy.getString(ShareType.CONTACT_VERSON_TOP, "0");
				String curv = Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, "0");
				int t = Integer.parseInt(topv);
				int c = Integer.parseInt(curv);
				boolean con = false;
				if (t == c && t > 0 && c > 0) {
					con = true;
				}
				if (node && con) {//部门与通讯录均为最新版本
					isHaveNewVersion = false;
					showActIcon();
				} else {
					isHaveNewVersion = true;
					showActIcon();
					show();
				}
			}
		});
	}

	/**
	 * Marks the left (department) or right (contact) header button as active and sets flag, true
	 * for the right one.
	 */
	public void showViewById(int vid) {
		showProgeress(30);
		if (vid == R.id.leftBtn) {
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left_hover);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right);
			flag = false;
		} else if (vid == R.id.rightBtn) {
			flag = true;
			aq.id(R.id.leftBtn).background(R.drawable.contact_head_left);
			aq.id(R.id.rightBtn).background(R.drawable.contact_head_right_hover);
		}
	}
	
	/**
	 * In department mode a back tag of 0 reloads the top level and resets floor. Tag 1 pops one
	 * level and restores that floor's cached lists, hiding the left list at floor 0. In
	 * contact-list mode it clears the search and reloads the roster.
	 */
	public void onBackClick(View v) {
		if (type == 1) {
			if ("0".equals("" + v.getTag())) {
				floor = -1;
				aq.id(R.id.clearBtn).click();
				isReflesh = true;
				fillDepart("", "",true,true);
			} else {
				// Pop and floor decrement go together so highlight and depth stay in step; floor
				// never drops below 0 here.
				if (clickStack.size() > 0){
					clickStack.pop();
					popValue = -1;
				}
				if(floor > 0)floor--;
				if (floor > 0) { 
					List<Map<String, Object>> floorleft = (List<Map<String, Object>>) save.get(""+ floor + "floorleft");
					leftList.clear();
					leftList.addAll(floorleft);
					setLeftList();
					List<Map<String, Object>> floorright = (List<Map<String, Object>>) save.get(""
							+ floor + "floorright");
					initList(floorright, false);
				} else {
					List<Map<String, Object>> floorright = (List<Map<String, Object>>) save.get(""
							+ floor + "floorright");
					initList(floorright, false);
					aq.id(R.id.leftListview).gone();
					aq.id(R.id.leftImage).gone();
					aq.id(R.id.leftImage).tag(0);
				}
			}
		} else if (type == 2) {
			aq.id(R.id.clearBtn).click();
			fillContacts();
		} 
	}

	public void onLeftItemClick(View v) {
		aq.id(R.id.searchLayout).gone();
		// Collapses the header row to one pixel again, since it is only used in the contact list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1);
		headView.setLayoutParams(lp);
		rightListview.setPadding(0, -1, 0, 0);
		
		// Switching back to departments restores the cached lists for the current floor, showing
		// the left list only when floor is above 0.
		if (type != 1) {
			type = 1;
			if(floor >0){
				aq.id(R.id.leftImage).background(R.drawable.btn_back);
				aq.id(R.id.leftImage).visible();
			}
			aq.id(R.id.searchYun).gone();
			aq.id(R.id.noResult).gone();
			showViewById(R.id.leftBtn);
			// refresh left & right list view

			if (floor > 0) {
				aq.id(R.id.leftListview).visible();
				List<Map<String, Object>> floorleft = (List<Map<String, Object>>) save.get(""
						+ floor + "floorleft");
				leftList.clear();
				leftList.addAll(floorleft);
				setLeftList();
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) save.get(""
						+ floor + "floorright");
				initList(floorright, false);
			} else {
				List<Map<String, Object>> floorright = (List<Map<String, Object>>) save.get(""
						+ floor + "floorright");
				initList(floorright, false);
				aq.id(R.id.leftListview).gone();
			}
		}
	}

	/**
	 * Switches to the contact list, expanding the header except in the pick modes "2" and "3". An
	 * existing keyword re-runs the local search through message 5.
	 */
	public void onRightItemClick(View v) {
		aq.id(R.id.searchLayout).visible();
		if (!"2".equals(from) && !"3".equals(from)) {
			// 非选择界面时显示头部
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			headView.setLayoutParams(lp);
			rightListview.setPadding(0, -2, 0, 0);
		}
		// Repeated taps while already in the list stop here when CTL_TYPE2_SHOULDEXIT is set.
		if (type == 2 && CTL_TYPE2_SHOULDEXIT) {
			return;
		} else {
			type = 2;
			aq.id(R.id.leftListview).gone();
			aq.id(R.id.leftImage).gone();
			aq.id(R.id.searchYun).gone();
			aq.id(R.id.noResult).gone();
			showViewById(R.id.rightBtn);
			
			// set rightList
			keyword = keywordEdit.getText().toString();
			if (!ValidUtil.isNullOrEmpty(keyword)) {// 如果搜索词不为空，则执行搜索
				updateUi.sendEmptyMessage(5);
			}
		}
	}

}
