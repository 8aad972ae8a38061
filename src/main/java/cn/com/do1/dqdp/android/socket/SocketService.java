/*
 * Declares a socket-package type with no fields or methods.
 */
package cn.com.do1.dqdp.android.socket;

public class SocketService {
}
