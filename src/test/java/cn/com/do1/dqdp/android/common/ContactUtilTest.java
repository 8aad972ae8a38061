package cn.com.do1.dqdp.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import cn.com.do1.dqdp.android.Idle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {
	private ContactUtil util;
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		util = new ContactUtil(RuntimeEnvironment.getApplication());
	}

	/** 没有通讯录Provider(查询返回null)时查到空列表 */
	@Test
	public void noContactsProviderGivesEmptyList() {
		assertTrue(util.queryContactAll().isEmpty());
	}

	private static ContactInfo contact(String name, String mobile, String email, String dept, String position, String shortMobile) {
		ContactInfo info = new ContactInfo(name);
		ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
		phone.number = mobile;
		info.getPhoneList().add(phone);
		ContactInfo.EmailInfo mail = new ContactInfo.EmailInfo();
		mail.email = email;
		info.getEmail().add(mail);
		info.setDeptName(dept);
		info.setPosition(position);
		info.setShortMobile(shortMobile);
		return info;
	}

	private void waitMessage(final int what) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !messages.isEmpty() && messages.get(messages.size() - 1).what == what;
			}
		});
	}

	/** 添加后能按全部、号码、姓名查到；同号码的更新原联系人，新号码的新增 */
	@Test
	public void addQueryAndUpdateOrAdd() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		assertTrue(util.addLocalContact(contact("张三", "13800000001", "zs@a.cn", "研发部", "工程师", "601")));

		ContactInfo all = util.queryContactAll().get(0);
		assertEquals("张三", all.getName());
		assertEquals("13800000001", all.getPhoneList().get(0).number);
		assertEquals(2, all.getPhoneList().get(0).type);
		assertEquals("zs@a.cn", all.getEmail().get(0).email);
		assertEquals("研发部", all.getDeptName());
		assertEquals("工程师", all.getPosition());
		assertEquals(1, util.queryContactsByName("张三").size());

		assertTrue(util.updateAndAddContact(contact("张三", "13800000001", "zs@b.cn", "市场部", "经理", "602")));
		ContactInfo updated = util.queryContactsById(Integer.parseInt(util.queryRawId("13800000001")));
		assertEquals("市场部", updated.getDeptName());
		assertEquals("经理", updated.getPosition());
		assertEquals("602", updated.getShortMobile());
		assertEquals("zs@b.cn", updated.getEmail().get(0).email);

		assertTrue(util.updateAndAddContact(contact("李四", "13900000002", "ls@a.cn", "研发部", "工程师", null)));
		assertEquals(2, util.queryContactAll().size());
	}

	/** 批量比对：同名同号或仅同号的合并为"本地*_*导入"待更新，没有匹配的进入新增列表；再批量插入和批量更新 */
	@Test
	public void batchUpdateAndAdd() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		util.addLocalContact(contact("张三", "13800000001", "zs@a.cn", "研发部", "工程师", null));
		util.addLocalContact(contact("王五", "13700000003", "ww@a.cn", "研发部", "工程师", null));
		List<ContactInfo> imports = Arrays.asList(contact("张三", "13800000001", "zs@a.cn", "市场部", "经理", null),
				contact("王小五", "13700000003", "ww@a.cn", "研发部", "工程师", null),
				contact("李四", "13900000002", "ls@a.cn", "研发部", "工程师", null));

		util.batchUpdateAndAddContact(handler, imports, null, true, true);
		waitMessage(1);
		Message msg = messages.get(0);
		assertEquals(1, msg.arg1);
		List<ContactInfo> added = (List<ContactInfo>) msg.obj;
		assertEquals("李四", added.get(0).getName());
		assertEquals(2, util.updateList.size());
		for (ContactInfo merged : util.updateList) {
			if (merged.getName().startsWith("张三")) {
				assertEquals("张三*_*张三", merged.getName());
				assertEquals("研发部*_*市场部", merged.getDeptName());
			} else {
				assertEquals("王五*_*王小五", merged.getName());
				assertEquals("13700000003*_*13700000003", merged.getPhoneList().get(0).number);
			}
		}

		util.batchInsertContact(handler, new ArrayList<ContactInfo>(added));
		waitMessage(3);
		assertEquals(3, util.queryContactAll().size());

		ContactInfo wang = util.queryContactsByName("王五").get(0);
		wang.setDeptName("财务部");
		util.batchUpdateContact(Arrays.asList(wang));
		assertEquals("财务部", util.queryContactsById(wang.getRowId()).getDeptName());
	}
}
