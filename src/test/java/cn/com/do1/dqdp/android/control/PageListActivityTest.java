package cn.com.do1.dqdp.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.Idle;
import cn.com.do1.dqdp.android.LocalHttpServer;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.IlistItem;
import cn.com.do1.dqdp.android.common.JSONHelper;
import cn.com.do1.dqdp.android.common.ResultMap;
import cn.com.do1.dqdp.android.common.ViewID;
import cn.com.do1.dqdp.android.data.HttpDataSource;
import cn.com.do1.dqdp.android.data.dqdp.DataReqListAdapter;
import cn.com.do1.dqdp.android.data.dqdp.DqdpDataParser;

import com.do1.qiwei.R;
import com.sun.net.httpserver.HttpExchange;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {
	static String usersUrl;

	public static class User {
		String name;
	}

	public static class UserRow implements IlistItem {
		@ViewID(R.id.dqdp_item_name)
		@ResultMap(namePath = "name")
		TextView name;

		public int getItemLayoutID() {
			return R.layout.dqdp_list_item;
		}
	}

	/** 把DQDP分页数据读成Pager */
	public static class UserPageParser extends DqdpDataParser {
		@Override
		public <T> T getAvalibelData() throws Exception {
			return (T) JSONHelper.getDqdpPager(data.getJSONObject("data"), User.class, "pageData");
		}
	}

	static DataReqListAdapter startList(BaseListActivity activity) {
		activity.setContentView(R.layout.dqdp_list);
		DataReqListAdapter adapter = new DataReqListAdapter();
		adapter.bindDataProcesser(new HttpDataSource("users", activity, usersUrl, HttpMethodType.GET), null, new UserPageParser());
		adapter.bindItemClass(UserRow.class);
		adapter.setPageName("page");
		return adapter;
	}

	public static class UserPageActivity extends PageListActivity {
		DataReqListAdapter adapter;
		int clicked = -1;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			adapter = startList(this);
			bindAdapter(adapter, this);
			getListView(R.id.dqdp_list).setAdapter(adapter);
			adapter.updatePageData();
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			clicked = position;
		}

		@Override
		public void onClick(View v) {
		}
	}

	public static class UserScrollActivity extends DataReqListActivity {
		DataReqListAdapter adapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			adapter = startList(this);
			bindAdapter(adapter, this);
			getListView(R.id.dqdp_list).setAdapter(adapter);
			adapter.updatePageData();
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	private LocalHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer();
		server.on("/dqdp/users", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				String page = ex.getRequestURI().getQuery().replaceAll(".*page=(\\d+).*", "$1");
				return "{'code':0,'data':{'currPage':" + page + ",'totalRows':4,'maxPage':2,"
						+ "'pageData':[{'name':'user" + page + "a'},{'name':'user" + page + "b'}]}}";
			}
		});
		usersUrl = server.url("/dqdp/users");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitCount(final DataReqListAdapter adapter, final int count) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	private static String row(DataReqListAdapter adapter, ListView list, int position) {
		return ((TextView) adapter.getView(position, null, list)).getText().toString();
	}

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** PageListView：首页显示后，在最后一行上拉松手加载下一页并追加，到最后一页不再加载 */
	@Test
	public void pageListViewLoadsNextPageOnPullUp() throws Exception {
		UserPageActivity activity = Robolectric.buildActivity(UserPageActivity.class).setup().get();
		waitCount(activity.adapter, 2);
		ListView list = (ListView) activity.findViewById(R.id.dqdp_list);
		assertEquals("user1a", row(activity.adapter, list, 0));

		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 100);
		touch(list, MotionEvent.ACTION_UP, 100);
		waitCount(activity.adapter, 4);
		assertEquals("user1a", row(activity.adapter, list, 0));
		assertEquals("user2b", row(activity.adapter, list, 3));
		assertFalse(activity.adapter.hasMoreData());

		list.performItemClick(list, 2, 0);
		assertEquals(2, activity.clicked);
	}

	/** DataReqListActivity：滚到最后一行并上滑时加载下一页 */
	@Test
	public void dataReqListActivityLoadsNextPageOnScroll() throws Exception {
		UserScrollActivity activity = Robolectric.buildActivity(UserScrollActivity.class).setup().get();
		waitCount(activity.adapter, 2);
		ListView list = (ListView) activity.findViewById(R.id.dqdp_list);

		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0);
		activity.onTouch(list, down);
		activity.onTouch(list, move);
		activity.onScroll(list, 0, 4, 4);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		waitCount(activity.adapter, 4);
		assertEquals("user2a", row(activity.adapter, list, 2));
		assertEquals("page=2", server.lastRequest.get("/dqdp/users").getRequestURI().getQuery());
	}
}
