package cn.com.do1.dqdp.android.data;

public interface IComparetor {

	/**
	 * 比较两个对象是否相同
	 * 
	 * @param data1
	 * @param data2
	 * @return
	 */
	boolean compare(Object data1, Object data2);

}
