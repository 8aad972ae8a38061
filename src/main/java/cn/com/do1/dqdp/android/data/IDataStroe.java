/*
 * Declares no members; it serves only as a common type.
 */
package cn.com.do1.dqdp.android.data;

public interface IDataStroe {
}
