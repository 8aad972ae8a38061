/*
 * Declares send and sendAsyn, whose bodies are empty, so calling either does nothing.
 */
package cn.com.do1.dqdp.android.socket;

public class SocketClient {

	public void send() {
	}

	public void sendAsyn() {
	}

}
