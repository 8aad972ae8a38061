package cn.com.do1.common.framebase.dqdp;

/**
 * 
 * 日志记录观察者，赋予类该权限以后，则类中的每一个方法的调用都会被记录日志<br>
 * 
 */
public interface ILogObserver {
}
