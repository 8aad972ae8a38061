package cn.com.do1.dqdp.android.component.dqdp;

/**
 * 字典项：键和显示名
 */
public class DictItem {
	private String key;
	private String name;

	public DictItem(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * 下拉框显示的是名称
	 */
	@Override
	public String toString() {
		return name;
	}
}
