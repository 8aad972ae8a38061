package com.draderex.openability.yznl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Xml;

import com.draderex.openability.net.datatype.Req;
import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.util.CipherUtil;
import com.draderex.openability.util.Logger;
import com.draderex.openability.util.OpenAbilityUtil;
import com.draderex.openability.yznl.net.Balance;
import com.draderex.openability.yznl.net.BaseInfo;
import com.draderex.openability.yznl.net.GetPhone;
import com.draderex.openability.yznl.net.GprsFlow;
import com.draderex.openability.yznl.net.PPackage;
import com.draderex.openability.yznl.net.YZNLHttpApi;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class YZNLCtrl {
	// 定义静态常量值
	public static final int YZNL_GETPHONE 	= 0;
	public static final int YZNL_GPRSFLOW 	= 1;
	public static final int YZNL_PPACKAGE 	= 2;
	public static final int YZNL_BASEINFO 	= 3;
	public static final int YZNL_BALANCE 	= 4;
	
	private Context	mContext 			= null;
	private Handler	mListenerHandler 	= null;
	
	public YZNLCtrl(Context context, Handler handler) {
		this.mContext = context;
		this.mListenerHandler = handler;
	}
	
	public void setListenerHandler(Handler handler) {
		mListenerHandler = handler;
	}
	
	public void getGetPhone() {
		new Thread(new GetPhoneRunnable()).start();
	}
	
	public void getGprsFlow(String phone) {
		new Thread(new GprsFlowRunnable(phone)).start();
	}
	
	public void getPPackage(String phone) {
		new Thread(new PPackageRunnable(phone)).start();
	}
	
	public void getBaseInfo(String phone) {
		new Thread(new BaseInfoRunnable(phone)).start();
	}
	
	public void getBalance(String phone) {
		new Thread(new BalanceRunnable(phone)).start();
	}

	private class GetPhoneRunnable implements Runnable {

		public GetPhoneRunnable() {
		}

		@Override
		public void run() {
			GetPhone getPhone = null;
			try {
				Req req = new Req();
				req.setUrl("http://203.0.113.10:9040/opencapacity/service");
				req.setBody(CipherUtil.encrypt(GetPhoneXML().getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
				req.setReqType(Req.REQ_POST);
				getPhone = YZNLHttpApi.Instance(mContext).reqGetPhone(req, null);
				if (getPhone != null) {
					String phone = getPhone.getPhone();
					if (phone == null) {		
						// the server may hand out a URL that answers with the Base64-encoded number
						String url = getPhone.getUrl();
						if (url != null) {
							req.setUrl(url);
							req.setBody(null);
							req.setReqType(Req.REQ_GET);
							try {
								Rsp rsp = YZNLHttpApi.Instance(mContext).reqRsp(req, null);
								if (rsp != null && rsp.getBody() != null) {
									phone = new String(Base64.decode(rsp.getBody(), Base64.NO_WRAP), "UTF-8");
									phone = OpenAbilityUtil.checkMobilePhone(phone);
									if (phone != null) {
										getPhone.setPhone(phone);
									}
								}
							} catch (Exception e1) {

							}
						}
					} 
					if (phone == null) {
						// fall back to an SMS to the given port, then ask the server again
						String port = getPhone.getPort();
						if (port != null) {
							String imsi = OpenAbilityUtil.getIMSI(mContext);
							imsi = "@" + imsi + "@YZNL@1.0@GZYD";
							String filter = "CMCCKFNL";
							String content = filter + Base64.encodeToString(imsi.getBytes(), Base64.NO_WRAP);
							SmsManager smsManager = SmsManager.getDefault();
							smsManager.sendTextMessage(port, null, content, null, null);
							Thread.sleep(6000);
							
							req.setUrl("http://203.0.113.10:9040/opencapacity/service");
							req.setBody(CipherUtil.encrypt(GetPhoneXML().getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
							req.setReqType(Req.REQ_POST);
							getPhone = YZNLHttpApi.Instance(mContext).reqGetPhone(req, null);
							if (getPhone != null) {
								getPhone.setUrl(null);
								getPhone.setPort(null);
							}
						}
					}
				}
			} catch (Exception e) {
				getPhone = null;
				Logger.d(e.toString());
			}
			if (mListenerHandler != null) {
				sendListenerHandler(YZNL_GETPHONE, 0, 0, getPhone);
			}
		}
	}
	
	private class GprsFlowRunnable implements Runnable {
		private String mPhone;

		public GprsFlowRunnable(String phone) {
			this.mPhone = phone;			
		}

		@Override
		public void run() {
			GprsFlow gprsFlow = null;
			try {
				Req req = new Req();
				req.setUrl("http://203.0.113.10:9040/opencapacity/service");
				req.setBody(CipherUtil.encrypt(GprsFlowXML(mPhone).getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
				req.setReqType(Req.REQ_POST);
				gprsFlow = YZNLHttpApi.Instance(mContext).reqGprsFlow(req, null);
			} catch (Exception e) {
				gprsFlow = null;
				Logger.d(e.toString());
			}
			if (mListenerHandler != null) {
				sendListenerHandler(YZNLCtrl.YZNL_GPRSFLOW, 0, 0, gprsFlow);
			}
		}
	}
	
	private class PPackageRunnable implements Runnable {
		private String mPhone;

		public PPackageRunnable(String phone) {
			this.mPhone = phone;			
		}

		@Override
		public void run() {
			PPackage ppackage = null;
			try {
				Req req = new Req();
				req.setUrl("http://203.0.113.10:9040/opencapacity/service");
				req.setBody(CipherUtil.encrypt(PPackageXML(mPhone).getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
				req.setReqType(Req.REQ_POST);
				ppackage = YZNLHttpApi.Instance(mContext).reqPackage(req, null);
			} catch (Exception e) {
				
			}
			if (mListenerHandler != null) {
				sendListenerHandler(YZNLCtrl.YZNL_PPACKAGE, 0, 0, ppackage);
			}
		}
	}
	
	private class BaseInfoRunnable implements Runnable {
		private String mPhone;

		public BaseInfoRunnable(String phone) {
			this.mPhone = phone;			
		}

		@Override
		public void run() {
			BaseInfo baseInfo = null;
			try {
				Req req = new Req();
				req.setUrl("http://203.0.113.10:9040/opencapacity/service");
				req.setBody(CipherUtil.encrypt(BaseInfoXML(mPhone).getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
				req.setReqType(Req.REQ_POST);
				baseInfo = YZNLHttpApi.Instance(mContext).reqBaseInfo(req, null);				
			} catch (Exception e) {
				
			}
			if (mListenerHandler != null) {
				sendListenerHandler(YZNLCtrl.YZNL_BASEINFO, 0, 0, baseInfo);
			}
		}
	}
	
	private class BalanceRunnable implements Runnable {
		private String mPhone;

		public BalanceRunnable(String phone) {
			this.mPhone = phone;			
		}

		@Override
		public void run() {
			Balance balance = null;
			try {
				Req req = new Req();
				req.setUrl("http://203.0.113.10:9040/opencapacity/service");
				req.setBody(CipherUtil.encrypt(BalanceXML(mPhone).getBytes("UTF-8"), "PLACEHOLDER_KEY_".getBytes()));
				req.setReqType(Req.REQ_POST);
				balance = YZNLHttpApi.Instance(mContext).reqBalance(req, null);
			} catch (Exception e) {

			}
			if (mListenerHandler != null) {
				sendListenerHandler(YZNLCtrl.YZNL_BALANCE, 0, 0, balance);
			}
		}
	}
	
	private void sendListenerHandler(int what, int arg1, int arg2, Object obj) {
		sendListenerHandler(what, arg1, arg2, obj, 500);
	}
	
	private void sendListenerHandler(int what, int arg1, int arg2, Object obj, long time) {
		Message msg = mListenerHandler.obtainMessage(what, arg1, arg2, obj);
		mListenerHandler.sendMessageDelayed(msg, time);
	}
	
	public String GetPhoneXML() {
		String ret = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "getphonereq");
			
			serializer.startTag(null, "msgheader");
			serializer.attribute(null, "version", "1.0");
			
			serializer.startTag(null, "imei");
			serializer.text(OpenAbilityUtil.getIMEI(mContext));
			serializer.endTag(null, "imei");
			
			serializer.startTag(null, "imsi");
			serializer.text(OpenAbilityUtil.getIMSI(mContext));
			serializer.endTag(null, "imsi");
			
			serializer.startTag(null, "osver");
			serializer.text(OpenAbilityUtil.getDealRELEASE());
			serializer.endTag(null, "osver");
			
			serializer.startTag(null, "model");
			serializer.text(OpenAbilityUtil.getModelName());
			serializer.endTag(null, "model");
			
			serializer.startTag(null, "plugtype");
			serializer.text("YZNL");
			serializer.endTag(null, "plugtype");
			
			serializer.startTag(null, "plugver");
			serializer.text("1.0");
			serializer.endTag(null, "plugver");
			
			serializer.startTag(null, "plugch");
			serializer.text("GZYD");
			serializer.endTag(null, "plugch");
			
			serializer.endTag(null, "msgheader");			
			serializer.endTag(null, "getphonereq");
			serializer.endDocument();
			serializer.flush();
			writer.flush();
			ret = writer.toString();
			writer.close();
			Logger.d(ret);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private String GprsFlowXML(String mPhone) {
		String ret = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "gprsflowqueryreq");
			
			serializer.startTag(null, "msgheader");
			serializer.attribute(null, "version", "1.0");
			serializer.startTag(null, "imei");
			serializer.text(OpenAbilityUtil.getIMEI(mContext));
			serializer.endTag(null, "imei");
			
			serializer.startTag(null, "imsi");
			serializer.text(OpenAbilityUtil.getIMSI(mContext));
			serializer.endTag(null, "imsi");
			
			serializer.startTag(null, "osver");
			serializer.text(OpenAbilityUtil.getDealRELEASE());
			serializer.endTag(null, "osver");
			
			serializer.startTag(null, "model");
			serializer.text(OpenAbilityUtil.getModelName());
			serializer.endTag(null, "model");
			
			serializer.startTag(null, "plugtype");
			serializer.text("YZNL");
			serializer.endTag(null, "plugtype");
			
			serializer.startTag(null, "plugver");
			serializer.text("1.0");
			serializer.endTag(null, "plugver");
			
			serializer.startTag(null, "plugch");
			serializer.text("GZYD");
			serializer.endTag(null, "plugch");
			
			serializer.endTag(null, "msgheader");
			
			serializer.startTag(null, "msgbody");			
			serializer.startTag(null, "phone");
			serializer.text(mPhone);
			serializer.endTag(null, "phone");			
			serializer.endTag(null, "msgbody");
			serializer.endTag(null, "gprsflowqueryreq");
			serializer.endDocument();
			serializer.flush();
			writer.flush();
			ret = writer.toString();
			writer.close();
			Logger.d(ret);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private String PPackageXML(String mPhone) {
		String ret = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "packagequeryreq");
			
			serializer.startTag(null, "msgheader");
			serializer.attribute(null, "version", "1.0");
			serializer.startTag(null, "imei");
			serializer.text(OpenAbilityUtil.getIMEI(mContext));
			serializer.endTag(null, "imei");
			
			serializer.startTag(null, "imsi");
			serializer.text(OpenAbilityUtil.getIMSI(mContext));
			serializer.endTag(null, "imsi");
			
			serializer.startTag(null, "osver");
			serializer.text(OpenAbilityUtil.getDealRELEASE());
			serializer.endTag(null, "osver");
			
			serializer.startTag(null, "model");
			serializer.text(OpenAbilityUtil.getModelName());
			serializer.endTag(null, "model");
			
			serializer.startTag(null, "plugtype");
			serializer.text("YZNL");
			serializer.endTag(null, "plugtype");
			
			serializer.startTag(null, "plugver");
			serializer.text("1.0");
			serializer.endTag(null, "plugver");
			
			serializer.startTag(null, "plugch");
			serializer.text("GZYD");
			serializer.endTag(null, "plugch");
			
			serializer.endTag(null, "msgheader");
			
			serializer.startTag(null, "msgbody");			
			serializer.startTag(null, "phone");
			serializer.text(mPhone);
			serializer.endTag(null, "phone");			
			serializer.endTag(null, "msgbody");
			serializer.endTag(null, "packagequeryreq");
			serializer.endDocument();
			serializer.flush();
			writer.flush();
			ret = writer.toString();
			writer.close();
			Logger.d(ret);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private String BaseInfoXML(String mPhone) {
		String ret = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "baseinfoqueryreq");
			
			serializer.startTag(null, "msgheader");
			serializer.attribute(null, "version", "1.0");
			serializer.startTag(null, "imei");
			serializer.text(OpenAbilityUtil.getIMEI(mContext));
			serializer.endTag(null, "imei");
			
			serializer.startTag(null, "imsi");
			serializer.text(OpenAbilityUtil.getIMSI(mContext));
			serializer.endTag(null, "imsi");
			
			serializer.startTag(null, "osver");
			serializer.text(OpenAbilityUtil.getDealRELEASE());
			serializer.endTag(null, "osver");
			
			serializer.startTag(null, "model");
			serializer.text(OpenAbilityUtil.getModelName());
			serializer.endTag(null, "model");
			
			serializer.startTag(null, "plugtype");
			serializer.text("YZNL");
			serializer.endTag(null, "plugtype");
			
			serializer.startTag(null, "plugver");
			serializer.text("1.0");
			serializer.endTag(null, "plugver");
			
			serializer.startTag(null, "plugch");
			serializer.text("GZYD");
			serializer.endTag(null, "plugch");
			
			serializer.endTag(null, "msgheader");
			
			serializer.startTag(null, "msgbody");			
			serializer.startTag(null, "phone");
			serializer.text(mPhone);
			serializer.endTag(null, "phone");			
			serializer.endTag(null, "msgbody");
			serializer.endTag(null, "baseinfoqueryreq");
			serializer.endDocument();
			serializer.flush();
			writer.flush();
			ret = writer.toString();
			writer.close();
			Logger.d(ret);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private String BalanceXML(String mPhone) {
		String ret = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "balancequeryreq");
			
			serializer.startTag(null, "msgheader");
			serializer.attribute(null, "version", "1.0");
			serializer.startTag(null, "imei");
			serializer.text(OpenAbilityUtil.getIMEI(mContext));
			serializer.endTag(null, "imei");
			
			serializer.startTag(null, "imsi");
			serializer.text(OpenAbilityUtil.getIMSI(mContext));
			serializer.endTag(null, "imsi");
			
			serializer.startTag(null, "osver");
			serializer.text(OpenAbilityUtil.getDealRELEASE());
			serializer.endTag(null, "osver");
			
			serializer.startTag(null, "model");
			serializer.text(OpenAbilityUtil.getModelName());
			serializer.endTag(null, "model");
			
			serializer.startTag(null, "plugtype");
			serializer.text("YZNL");
			serializer.endTag(null, "plugtype");
			
			serializer.startTag(null, "plugver");
			serializer.text("1.0");
			serializer.endTag(null, "plugver");
			
			serializer.startTag(null, "plugch");
			serializer.text("GZYD");
			serializer.endTag(null, "plugch");
			
			serializer.endTag(null, "msgheader");
			
			serializer.startTag(null, "msgbody");			
			serializer.startTag(null, "phone");
			serializer.text(mPhone);
			serializer.endTag(null, "phone");			
			serializer.endTag(null, "msgbody");
			serializer.endTag(null, "balancequeryreq");
			serializer.endDocument();
			serializer.flush();
			writer.flush();
			ret = writer.toString();
			writer.close();
			Logger.d(ret);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
}
