/*
 * Lets an object store and fetch values keyed by an int resource ID.
 */
package cn.com.do1.dqdp.android.data;

public interface IValueBindAble {

	public void bindValue(int classResID,Object value);
	
	public Object getBindValue(int classResID);
	
}
