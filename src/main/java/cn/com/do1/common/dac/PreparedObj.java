package cn.com.do1.common.dac;

/**
 * 预处理语句的命名参数
 */
class PreparedObj {
	private String name;

	private Object value;

	PreparedObj(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
