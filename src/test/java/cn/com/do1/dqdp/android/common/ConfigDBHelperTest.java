package cn.com.do1.dqdp.android.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigDBHelperTest {

	/** 配置按应用名和配置名存取，更新后读到新值，没有的配置读为0 */
	@Test
	public void addUpdateAndRead() {
		ConfigDBHelper helper = new ConfigDBHelper(RuntimeEnvironment.getApplication());
		helper.addConfig("qiwei", "interval", "30");
		helper.addConfig("other", "interval", "99");
		helper.addConfig("qiwei", "lastSync", "1700000000000");

		assertEquals(30, helper.getIntValue("qiwei", "interval"));
		assertEquals(1, helper.updateConfig("qiwei", "interval", "60"));
		assertEquals(60, helper.getIntValue("qiwei", "interval"));
		assertEquals(99, helper.getIntValue("other", "interval"));
		assertEquals(1700000000000L, helper.getLongValue("qiwei", "lastSync"));
		assertEquals(0, helper.getIntValue("qiwei", "missing"));
	}
}
