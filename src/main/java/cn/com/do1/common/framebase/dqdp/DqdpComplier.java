/*
 * Empty public class with no fields, constructors or methods.
 */
package cn.com.do1.common.framebase.dqdp;

public class DqdpComplier {
}
