package cn.com.do1.dqdp.android.common;

import java.util.List;

/**
 * JSONHelperTest用的示例对象
 */
public class TestObject {
	private String a;
	private String b;
	private String c;
	private List<String> ls1;
	private List<TestObject> ls2;

	public String getA() {
		return a;
	}

	public List<String> getLs1() {
		return ls1;
	}

	public List<TestObject> getLs2() {
		return ls2;
	}
}
