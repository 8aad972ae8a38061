/*
 * Builds a TLS SSLContext from two BKS key stores read from the app's assets, one holding this
 * side's keys and one holding trusted certificates. All five path and password fields must be set,
 * through the setters or directly, before getSslContext runs. Any failure is logged and yields
 * null instead of an exception, so callers must check the result.
 */
package cn.com.do1.dqdp.android.socket;

import android.content.Context;
import android.util.Log;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextGenerator {
	/** 秘钥仓库 */
	public String keyStorePath;
	/** 秘钥密码 */
	public String keyStorePwd;
	/** 证书密码 */
	public String certPwd;
	/** 可信任的秘钥仓库 */
	public String trustKeyStorePath;
	/** 可信仓库密码 */
	public String trustKeyPwd;

	public SSLContext getSslContext(Context ctx) {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// BKS is the Bouncy Castle key store format available on Android.
			KeyStore kks = KeyStore.getInstance("BKS");
			KeyStore tks = KeyStore.getInstance("BKS");
			// The store file is opened with certPwd, while its private keys are unlocked below
			// with keyStorePwd, so the two passwords serve different steps.
			kks.load(ctx.getAssets().open(keyStorePath), certPwd.toCharArray());
			tks.load(ctx.getAssets().open(trustKeyStorePath), trustKeyPwd.toCharArray());
			kmf.init(kks, keyStorePwd.toCharArray());
			// The trust manager factory needs no password; trustKeyPwd is used only to load the
			// trust store.
			tmf.init(tks);
			// A null SecureRandom lets the provider choose its default randomness source.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (Exception e) {
			Log.e("dqdp-android", e.getMessage(), e);
			// A missing asset, wrong password or null field all land here, and the partly set up
			// context is dropped.
			sslContext = null;
		}
		return sslContext;
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public String getKeyStorePwd() {
		return keyStorePwd;
	}

	public void setKeyStorePwd(String keyStorePwd) {
		this.keyStorePwd = keyStorePwd;
	}

	public String getCertPwd() {
		return certPwd;
	}

	public void setCertPwd(String certPwd) {
		this.certPwd = certPwd;
	}

	public String getTrustKeyStorePath() {
		return trustKeyStorePath;
	}

	public void setTrustKeyStorePath(String trustKeyStorePath) {
		this.trustKeyStorePath = trustKeyStorePath;
	}

	public String getTrustKeyPwd() {
		return trustKeyPwd;
	}

	public void setTrustKeyPwd(String trustKeyPwd) {
		this.trustKeyPwd = trustKeyPwd;
	}
}
