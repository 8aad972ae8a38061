/*
 * Keeps one MINA TCP connection to the server in a static session and opens it on demand from a
 * background thread. The connection uses a UTF-8 text-line codec, so each request and reply is a
 * single JSON line. Once connected, the client registers, and the server's reply decides whether
 * compression and SSL filters are added and whether a default or automatic login follows. Each
 * incoming line is parsed on a new thread and routed by cmdId: ping, kick-out, registration and
 * login replies are handled here, and anything else is stored and re-sent as an Android broadcast.
 * Outgoing requests go through send, which builds the JSON header, waits while a connection
 * attempt is running and writes on a pool thread; the session and the regSuccess, canRelogin and
 * connecting flags are static and shared by every instance and thread.
 */
package com.do1.minaim.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.JSONHelper;
import cn.com.do1.dqdp.android.common.ThreadPoolUtil;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.StartActivity;
import com.do1.minaim.activity.common.AlarmService;
import com.do1.minaim.activity.index.IndexActivity;
import com.do1.minaim.activity.mobileInternet.PassActivity;
import com.do1.minaim.activity.safeLogin.ProLoginActivity;
import com.do1.minaim.activity.safeLogin.SafeLoginActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.LoginForwardUtil;
import com.do1.minaim.server.NetHelper;
import com.do1.minaim.server.compression.CompressionFilter;
import com.do1.minaim.server.ssl.SslFilter;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

/**
 * 链接管理类
 */
public class SessionManager implements ClientHandler.Callback {
    /**
     * Static, so all SessionManager instances share it; the connect thread assigns it and
     * disconnected closes it and sets it to null.
     */
    private static IoSession session  = null;                                  // 全局唯一MINA会话

    /**
     * Set true by a registration reply with code 0, or by a code-7 ping while no login or start
     * screen is in front; any other registration code sets it false.
     */
    public static boolean    regSuccess         = false;                       // 是否注册成功
    /**
     * Checked only after a successful registration: auto login with the saved mobile runs only
     * while this is true.
     */
    public static boolean    canRelogin         = true;                        // 注册后是否允许自动重连
    /**
     * Set by initSession and cleared by the connect thread's finally block, or by handler message
     * 99 thirty seconds later; send polls this flag and waits while it is true.
     */
    public static boolean    connecting         = false;                       // 是否正在与服务器建立连接

    /**
     * JSON keys used both in outgoing headers and when reading replies; CMD_SYS_ID is the intent
     * extra that carries the key into BootReceiver.sysdata.
     */
    private String           CMD                = "cmd";
    private String           CODE               = "code";
    private String           CMD_ID             = "cmdId";
    private String           CMD_TYPE           = "cmdType";
    private String           CMD_SYS_ID         = "uuid";
    private String           DEVICETOKEN        = "deviceToken";                // 设备号
    private String           DEVICETYPE         = "deviceType";                 // 设备类型
    private String           BROADCASTNAME      = "broadcastName";              // 广播名称

    /**
     * Rebuilt from Constants.IP and Constants.PORT on every connect attempt, so changed constants
     * take effect on the next reconnect.
     */
    private SocketAddress    soketAddress       = null;
    /**
     * Holds the last request that found no live session; it is written after a successful login
     * reply and then emptied. Only one request is kept, so a later one replaces an earlier one.
     */
    private String           sendMsg            = "";
    /**
     * Created lazily by initSession and disposed by clearConnection after a failed connect, so the
     * next attempt builds a fresh filter chain and handler.
     */
    SocketConnector          connector          = null;			// 客户端连接器
    /**
     * Static and rebuilt by each constructor call; it joins a session's chain only when the
     * registration reply sets useSsl.
     */
    static SslFilter               sslFilter   = null;
    /**
     * One compression filter instance shared by every session; it is inserted only when the
     * registration reply sets useCompression.
     */
    static CompressionFilter        compressionFilter   = new CompressionFilter();
    /**
     * Prefix joined with "_" to build broadcast actions and the broadcastName header field.
     */
    public static String     appId;

    public Context           context;
 // 上下文
    public SessionManager(Context context) {
        // The constructor builds the SSL context from the application context. If building it
        // throws, the error is only logged and the static sslFilter keeps whatever value it
        // already had.
        this.context = context;
        try {
            SSLContext sslContext = SSLContextGenerator.getSslContext1(context);
            // Client mode makes this side start the TLS handshake once the filter is added to a
            // session.
            sslFilter = new SslFilter(sslContext);
            //服务端模式为false、客户端模式为true
            sslFilter.setUseClientMode(true);
        } catch (Exception e) {
            Log.e(e.getMessage(),e);
        }
    }

    /**
     * Mina获取会话判断方法(本地连接服务器)
     * 
     * @return
     */
    public IoSession getSession() {
        // Returns the live session, or starts a reconnect and returns null at once; the new
        // session appears only later from the connect thread, so callers must handle null.
        if (session != null && session.isConnected()) {
            return session;// 获取session
        } else {
            initSession("SESSION的状态为空或已关闭，决定重连");
            return null;
        }
    }

    /**
     * 判断是否联网并且是否连接到了服务器
     * 
     * @return
     */
    public boolean isConnect() {
        // True only when the device has network and the shared session exists and is connected;
        // isConnectForNotifire below makes the same check.
        return NetHelper.IsHaveInternet(context) && session != null && session.isConnected();
    }
    
    /**
     * 推送时判断是否联网并且是否连接到了服务器
     * @return
     */
    public boolean isConnectForNotifire() {
        return NetHelper.IsHaveInternet(context) && session != null && session.isConnected();
    }
    
    /**
     * Time in milliseconds of the last received message or ping; each new connect attempt resets
     * it to 0.
     */
    public long lastPingTime = 0;

    // 初始化session
    public synchronized void initSession(String reson) {// 本地连接服务器
        // The method is synchronized and guarded by connecting, so only one attempt starts at a
        // time; a call made while connecting only logs its reason.
        Log.e("minaim", reson);
        if(!connecting){
            Log.e("ssl", "开始准备与服务器进行连接");
            connecting = true;
            // Closes any old session first, so the static field never points at a stale session
            // while the new one is opening.
            disconnected("初始化连接"); 
            lastPingTime =0;
            if (this.connector == null) {
                // 建立connect的过滤器链
                connector = new NioSocketConnector();							// 创建一个客户端连接到此服务器  
                TextLineCodecFactory lineCodec = new TextLineCodecFactory(Charset.forName("UTF-8"));	// 文本行编解码工厂类
                // 1024 * 1024 * 5 = 5,242,880, the longest line the decoder accepts; the encoder
                // limit below is the same.
                lineCodec.setDecoderMaxLineLength(1024 * 1024 * 5);				// 设置解码器的最大范围(1024 * 1024 * 5为5M)
                lineCodec.setEncoderMaxLineLength(1024 * 1024 * 5);				// 设置编码器的最大范围
                connector.setConnectTimeoutMillis(1000 * 60);					// 设置连接超时长度(毫秒)
                // MINA counts the write timeout in seconds; the reader-idle time below is 320
                // seconds without incoming data before the handler gets an idle event.
                connector.getSessionConfig().setWriteTimeout(5);
                connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 320);
                IoFilter filter = new ProtocolCodecFilter(lineCodec);			// 编码解码类
                // The name "vestigge" anchors later insertions: compress and sslFilter are added
                // before it, nearer the socket, so incoming bytes are decrypted and decompressed
                // before line decoding.
                connector.getFilterChain().addLast("vestigge", filter);
                // The handler gets this object as its ClientHandler.Callback.
                ClientHandler ch = new ClientHandler(this);						// 与服务器交互的处理类
                connector.setHandler(ch);
            }
            // Connecting runs on its own thread because join below can block for up to the
            // 60-second connect timeout.
            new Thread() {
                public void run() {
                    soketAddress = new InetSocketAddress(Constants.IP, Constants.PORT);
                    // SocketConnector的简单检查
                    if (connector.isDisposed()||connector.isDisposing()) { 
                        return;
                    }
                    try {
                        // connect is asynchronous; join waits until the attempt succeeds or fails.
                        ConnectFuture connectFuture = connector.connect(soketAddress);//  启动一个服务器的连接，和返回给客户端该异步连接操作的未来。 
                        connectFuture.join();//  等待异步操作完成，直到连接完成。 
                        // 设置链接标识
                        connecting = false;
                        // On failure the connector is disposed so the next initSession rebuilds
                        // it, and handler message 1 sends a broadcast to the Index receivers.
                        if (!connectFuture.isConnected()) {  
                            Log.e("================服务器连接失败===============");
                            clearConnection();
                            handlerUI.sendEmptyMessage(1);
                            connectFuture.getException().printStackTrace();
                        } else { // 如果连接成功,则给session赋值
                            // The session is assigned before connected() runs, so the registration
                            // request sent there finds a live session.
                            session = connectFuture.getSession();
                            Log.e("已经取得了会话");
                            connected();
                        } 
                    } catch (Exception e) {
                        Log.e(e.getMessage(), e);
                    }finally{
                        Log.e("执行完与服务器连接操作");
                        // The finally block clears the flag even if connected() throws, so waiting
                        // senders are released.
                        connecting = false;  
                    }
                };
            }.start();
            // Fallback: message 99 clears connecting after 30 s even if the connect thread has not
            // finished by then.
            handlerUI.sendEmptyMessageDelayed(99, 1000 * 30);
        }
    }

    /**
     * Clears filters, disposes the connector and drops the reference; initSession then builds a
     * new connector with a new handler.
     */
    public void clearConnection() {
        if (this.connector != null) {
            if (connector.getFilterChain() != null) {
                connector.getFilterChain().clear();
            }
            this.connector.dispose();
            this.connector = null;
        }
    }

    /**
     * Reads the app versionName once and caches it in Constants.version. Then it sends the
     * registration request with cmdId 999999118, no broadcast name and useCompression=true; the
     * reply is handled in the 999999118 branch of messageReceived.
     */
    public void connected() throws PackageManager.NameNotFoundException {
        Map<String,Object> map  = new HashMap<String,Object>();
        if (Constants.version==null) {
            PackageManager manager = context.getPackageManager(); 
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0); 
            String version = info.versionName; 
            Constants.version = version;
        } 
        map.put("version", Constants.version);
        map.put("useCompression", true);
        Log.e("请求注册");
        this.send(ReceiviType.REG, 999999118, null,map);// 注册
    }

    public void loggedIn() {

    }

    public void loggedOut() {

    }

    // session销毁
    public void disconnected(String reason) {
        // close(false) lets queued writes finish before the session closes; the field is set to
        // null only when close does not throw.
        Log.e("============session断开============" + reason);
        if (session != null) {
            try {
                session.close(false);// 关闭session
                session = null;
            } catch (Exception e) {
                Log.e(e.getMessage(),e);
            }
        }

    }

    // 将服务器返回结果解析
    public void messageReceived(final String message) {// 本地连接服务器
        // The time is stamped on the caller's thread before parsing, so any incoming line counts
        // as activity.
        lastPingTime = new Date().getTime();
        // Each message is parsed on a new thread so the network handler isn't blocked; as a
        // result, the order in which messages are handled is not guaranteed.
        new Thread() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(message);
                    // A missing or -1 cmdId marks a system notice. Its payload is stored under a
                    // random UUID in BootReceiver.sysdata, and only that UUID travels in the
                    // broadcast for receivers to look it up.
                    if (obj.optInt(CMD_ID, -1) == -1) {// 系统级通知
                        String uuid = UUID.randomUUID().toString();
                        BootReceiver.sysdata.put(uuid, message);
                        String type = obj.getString(CMD_TYPE);
                        System.out.println("SessionManager----type-----"+type);
                        sendSysBroacast(uuid, type);
                    }  else {	// 向广播发送消息处理
                    	// 用户手机
                        String mobile = Constants.sharedProxy.getString(ShareType.mobile, "");
                        // For appType "5" the saved mobile used to decide on auto login comes from
                        // a different preference key.
                        if("5".equals(Constants.appType)){	// 如果为内蒙古，使用内蒙用户手机
                            mobile = Constants.sharedProxy.getString(ShareType.nmxxtMobile, "");
                        }
                        
                        if (ReceiviType.PING.equals(obj.getString(CMD_TYPE))) {
                            Constants.sessionManager.lastPingTime = new Date().getTime();
                        	// Ping code 7 while none of the listed login or start screens is in
                        	// front is handled as registered but not logged in. The fallbacks run
                        	// in order: default credentials, then the saved mobile, then, if
                        	// autoLoginUI is set, exit the app and open the login screen.
                        	if (obj.getInt(CODE)==7 && !(Constants.mAppManager.getLastActivity() instanceof StartActivity)
                                    && !(Constants.mAppManager.getLastActivity() instanceof LoginActivity)    
                                    && !(Constants.mAppManager.getLastActivity() instanceof ProLoginActivity)    
                                    && !(Constants.mAppManager.getLastActivity() instanceof com.do1.minaim.activity.mobileInternet.LoginActivity)
                                    && !(Constants.mAppManager.getLastActivity() instanceof PassActivity)
            						&& !(Constants.mAppManager.getLastActivity() instanceof SafeLoginActivity)){	// 未登录状态
                                regSuccess = true;	// 注册成功
                                // 如果默认用户账号密码都不为空
                                if (!AssertUtil.isEmpty(defaultUserMobile) && !AssertUtil.isEmpty(defaultUserPwd)) {
                                    doDefaultLogin();	// 默认登录
                                // 如果用户手机不为空
                                } else if (!"".equals(mobile)) {
                                    doAutoLogin();	// 自动登录
                                } else if(Constants.autoLoginUI) {
                                    // 退出应用并跳转到登录界面
                                    Constants.mAppManager.AppExit(context, true, true);
                                    Intent intent = new Intent();
                                    // The forward target is either a Class, which gives an
                                    // explicit intent, or a value whose string form is used as an
                                    // intent action.
                                    if(LoginForwardUtil.getLoginForwardClass(false) instanceof Class){
                                        intent =new Intent(context, (Class)LoginForwardUtil.getLoginForwardClass(false));
                                    }else{
                                        intent =new Intent((LoginForwardUtil.getLoginForwardClass(true)).toString());
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Activity lastActivity = Constants.getAppManager().getLastActivity();
                                    // The login screen is started only while the app manager still
                                    // reports a last activity.
                                    if(lastActivity !=  null){
                                        context.startActivity(intent);
                                    }
                                } else {
                                    return;
                                }
                            }
                        	// 服务器已无会话则重连
                            if (obj.getInt(CODE)==2) {
                            	initSession("服务器已无会话，决定重连");
                            }
                        }else if (obj.getInt(CMD_ID)==9999999){
                            String type = obj.getString(CMD_TYPE);
                            // 如果是异地登录
                            if(ReceiviType.MOBILE_LOGIN.equals(type)){
                            	handlerUI.sendEmptyMessage(2);
                            } else {
                            	handlerUI.sendEmptyMessage(0);
                            }
                        }else if (obj.getInt(CMD_ID)==999999118) {// 注册
                            if (obj.getInt(CODE)==0) {
                                // Any earlier alarm schedule is cancelled before runAlarm starts a
                                // new one.
                                AlarmService s = new AlarmService();
								if(s.alarms!=null){
									s.cancel();
								}
								s.runAlarm(context);
                                // After a successful registration, a stored false value of
                                // versionNotifyed is removed; a stored true value is kept.
                                if(!Constants.sharedProxy.getBoolean("versionNotifyed", true)){
                                    Constants.sharedProxy.remove("versionNotifyed");
                                    Constants.sharedProxy.commit();
                                }
                                if(obj.optBoolean("useCompression", false)){
                                	// The contains check prevents a second filter with the same
                                	// name, which the MINA chain rejects, when registration
                                	// repeats on the same session.
                                	if(!session.getFilterChain().contains("compress")){
                                		session.getFilterChain().addBefore("vestigge", "compress", compressionFilter);
                                	}
                                }
                                if(obj.optBoolean("useSsl", false)){
                                	if(!session.getFilterChain().contains("sslFilter")){
                                		// SSL goes nearest the socket: with both flags true the
                                		// chain becomes sslFilter, compress, vestigge; with only
                                		// useSsl it is sslFilter, vestigge.
                                		session.getFilterChain().addBefore(obj.optBoolean("useCompression") ? "compress" : "vestigge", "sslFilter", sslFilter);
                                	}
                                }
                                regSuccess = true;	// 注册成功
                                Log.e("Reg之后进行重连：canRelogin：" + canRelogin+",mobile:"+mobile);

                                // 使用登录
                                if(!AssertUtil.isEmpty(defaultUserMobile) && !AssertUtil.isEmpty(defaultUserPwd)) {
                                    doDefaultLogin();
                                }
								else if (canRelogin && !"".equals(mobile)) {
                                    doAutoLogin();
                                } else
                                	Log.e(String.format("不符合自动重连条件:%s,%s", defaultUserMobile, AssertUtil.isEmpty(defaultUserPwd) ? "" : "******"));
                            } else {
                                regSuccess = false;
                            }
                            // Code 13 reports that the version is too low. It shows the notice and
                            // exits the app only while versionNotifyed is false, then stores true
                            // so the notice happens once.
                            if (obj.getInt(CODE)==13) {
                                if(!Constants.sharedProxy.getBoolean("versionNotifyed", false)){
                                    Constants.sharedProxy.putBoolean("versionNotifyed", true);
                                    Constants.sharedProxy.commit();
                                    Constants.notifier.notify(true, "您的司信版本过低，请及时升级至新版本"); 
                                    Constants.getAppManager().AppExit(context,false, false);
                                }
                            }
                        }else if (obj.getInt(CMD_ID)==999999119) {	// 登录
                            if (obj.getInt(CODE)==0) {	// 登录成功
                              // A successful login stores the parsed user. If StartActivity is in
                              // front, the START_ACTION broadcast tells it to continue.
                              saveUser(mDataParserBase.parseData(message));	// 解析用户数据
                              if(Constants.getAppManager().getLastActivity() instanceof StartActivity){
                                  Intent start = new Intent();
                                  start.setAction(appId + "_"+ "com.do1.minaim.START_ACTION");
                                  context.sendBroadcast(start);
                              }
                            	if (sendMsg!=null && !"".equals(sendMsg)) {
									// The stored request is already complete JSON, so it is
									// written straight to the session without going through send.
									session.write(sendMsg);	
									sendMsg="";
								}
								// When the login came from a Relogin request, unread counts are
								// requested for Index, and IndexActivity.needUnread is cleared.
								if(obj.optString(BROADCASTNAME)!=null && obj.optString(BROADCASTNAME).contains(BroadcastType.Relogin)){
									
                                    send(ReceiviType.UNREAD, BaseActivity.getCmdId(), BroadcastType.Index ,new HashMap<String,Object>());
                                    IndexActivity.needUnread = false;
                                    
                                }
                                // Server logging is enabled only when data.needServerLogs contains
                                // this device's id.
                                Object data = JSONHelper.getValueByPath("data.needServerLogs", obj);
                                if(data != null && data.toString().contains(Constants.deviceId)) {
                                    Log.needServersYN = true;
                                } else {
                                    Log.needServersYN = false;
                                }
                            }else{
                                // A failed login reply is passed on like a system notice, through
                                // sysdata and a UUID.
                                String uuid = UUID.randomUUID().toString();
                                BootReceiver.sysdata.put(uuid, message);
                                String type = obj.getString(CMD_TYPE);
                                sendSysBroacast(uuid, type);
                            }
                        }else{
                            // Any other reply is stored in BootReceiver.data under its cmdId, for
                            // receivers to fetch with the requestId extra. BroadcastManager
                            // processes it only while the app is in the foreground, and the
                            // broadcast is sent either way.
                            BootReceiver.data.put(obj.getInt(CMD_ID), message);
                            String type = obj.getString(CMD_TYPE);
                            if(!Constants.mAppManager.isApplicationBroughtToBackground(context))
                            {
                                BroadcastManager.processCmd(type, message);	// 解析广播数据
                            }
                            String action = obj.getString(BROADCASTNAME);
                            sendBroacast(obj.getInt(CMD_ID), type, action);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * 使用默认用户登陆
     */
    public void doDefaultLogin() {
        // Default login. For appType "5" the password comes from the stored 3DES value, not from
        // defaultUserPwd. Otherwise a 32-character password is taken as already hashed and sent as
        // is; "abc" (length 3) is passed through getMd5PWD first.
        Map<String,Object> dataMap =  new HashMap<String,Object>();
        dataMap.put("mobile", defaultUserMobile);
        String cmd =null;
        if("5".equals(Constants.appType)){	// 内蒙古
			dataMap.put("pwd",BaseActivity.get3DesPWD(Constants.sharedProxy.getString(ShareType.des3pwd, "")));
			cmd = ReceiviType.NMXXT_MOBILE_PWD_LOGIN_CMD;
			Log.e("内蒙LOGIN_CMD："+defaultUserMobile);
		}else{
			dataMap.put("pwd", defaultUserPwd.length() == 32?defaultUserPwd:BaseActivity.getMd5PWD(defaultUserPwd));
	        // An empty Constants.orgId falls back to the login_orgId preference.
	        dataMap.put("orgId", AssertUtil.isEmpty(Constants.orgId) ? Constants.sharedProxy.getString("login_orgId","") : Constants.orgId);
	        cmd = ReceiviType.MOBILE_PWD_LOGIN_CMD;
		}
        
        // send登录是安组织ID登录
        send(cmd,999999119, "i dont need broadcast",dataMap);
    }

    /**
     * 自动登陆
     */
    public void doAutoLogin() {
    	// The cached user is loaded only when no user with an id is held in memory.
    	if(BaseActivity.uservo==null || BaseActivity.uservo.userId==null || "".equals(BaseActivity.uservo.userId)){
    		loadCacheUser();
    	}
        String mobile = Constants.sharedProxy.getString(ShareType.mobile, "");
        String userId = Constants.sharedProxy.getString(ShareType.userId, "");
		if("5".equals(Constants.appType)){	// 内蒙用户
			String userType = Constants.sharedProxy.getString(ShareType.userType, "");
			
			Map<String,Object> dataMap =  new HashMap<String,Object>();
	        dataMap.put("mobile", Constants.sharedProxy.getString(ShareType.nmxxtMobile, ""));
			dataMap.put("pwd",BaseActivity.get3DesPWD(Constants.sharedProxy.getString(ShareType.des3pwd, "")));
            dataMap.put("userId", userId);
	        dataMap.put("userType", userType);
            Log.e("内蒙relogin："+dataMap.get("mobile"));
            send( ReceiviType.NMXXT_RELOGIN, 999999119,BroadcastType.Relogin,dataMap );
            
		}else{	// 用户重连
	        Map<String,Object> dataMap =  new HashMap<String,Object>();
	        dataMap.put("mobile", mobile);
	        dataMap.put("randKey", "");
	        dataMap.put("orgId", AssertUtil.isEmpty(Constants.orgId) ? Constants.sharedProxy.getString("login_orgId","") : Constants.orgId);
	        // The Relogin broadcast name marks this request so that a successful reply also
	        // requests unread counts.
	        send( ReceiviType.MOBILE_LOGIN, 999999119,BroadcastType.Relogin,dataMap );
		}
    }

    public void error(String message) {
    }

    /**
    * 发送广播通信
    * @param requestId
    * @param type
    * @param action
    */
    public void sendBroacast(int requestId, String type, String action) {
        // The action is used as given; receivers use requestId to read the payload from
        // BootReceiver.data, and cmdType to tell replies apart.
        Intent push = new Intent();
        push.setAction(action);	// 任意广播
        push.putExtra("requestId", requestId); // 请求ID
        push.putExtra(CMD_TYPE,type); // 接收类型
        context.sendBroadcast(push);
    }
    
    /**
    * 刷新广播
    * @param uuid
    * @param type
    */
    public void sendSysBroacast(String uuid, String type) {
    	Intent push = new Intent();
        // The action is prefixed with appId, so only receivers registered for this app's prefix
        // get it.
        String action = getAction(type);
        push.setAction(appId+ "_"+action);
        push.putExtra(CMD_SYS_ID, uuid);
        push.putExtra(CMD_TYPE,type);
        context.sendBroadcast(push);
    }

    public String getAction(String cmdType){
        // Only TEXTMSG maps to Chat; KICKOUT and every other type map to System.
        if(ReceiviType.TEXTMSG.equals(cmdType))
            return BroadcastType.Chat;
        else if(ReceiviType.KICKOUT.equals(cmdType))
            return BroadcastType.System;
        else {
        	return BroadcastType.System;
        }
    }

    public interface connectStatus {
        public void getStatus(int status);
    }
    // 定义handler对象,用于登陆账号冲突提示
    public Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendBroacast(-1, "", appId+"_" + BroadcastType.Index );
                    break;
                case 1:
                    sendBroacast(-1, "", appId+"_" + BroadcastType.Index );
                    break;
                case 2:
                    Constants.mAppManager.AppExit(context, true, true);
                break;
                case 99:
                	connecting=false;
                default:
                    break;
            }
        }
    };
    /**
     * Parsing is handed to the shared DefaultDataParser instance.
     */
    public DataParser<String> mDataParserBase = new DataParser<String>() {
        @Override
        public ResultObject parseData(String data) {
            return DefaultDataParser.getInstance().parseData(data);
        }
    };
    public void saveUser(ResultObject obj) {
       BaseActivity.saveUser(obj);
    }

    public void loadCacheUser() {
        BaseActivity.loadCacheUser();
    }

    /**
     * Logout sets both values to null; the login paths check them with AssertUtil.isEmpty before
     * using them.
     */
    public static String defaultUserMobile = ""; //默认用户账号
    public static String defaultUserPwd = "";	//默认用户密码
    
    // 发送消息
    public void send(final String cmd,final long cmdId,final String broadcastName,final Map<String, Object> dataMap) {
        // An empty command, or no network, makes send return without queuing anything.
        if(cmd ==null || "".equals(cmd)){
            return;
        }
        // 判断网络是否连接
        if (!NetHelper.IsHaveInternet(context)) {// 无网络连接，不发送
            android.util.Log.e("minaim", "===========网络连接失败==========");
            return;
        }
        final Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put(CMD, cmd); // 指令
        headMap.put(CMD_ID, cmdId); // 请求ID
        // The device id is created only once: it is read from preferences, and if still empty a
        // random UUID is generated and saved, so later sends reuse it.
        if (AssertUtil.isEmpty(Constants.deviceId)) {
            Constants.deviceId = Constants.sharedProxy.getString(ShareType.DEVICEID,"");
            if (AssertUtil.isEmpty(Constants.deviceId)){
                Constants.deviceId = java.util.UUID.randomUUID().toString(); // 生成设备ID
                Constants.sharedProxy.putString(ShareType.DEVICEID, Constants.deviceId);
                Constants.sharedProxy.commit();
            }
        }
        headMap.put(DEVICETOKEN, Constants.deviceId);
        headMap.put(DEVICETYPE, "0"); // 设备类型
        headMap.put("appId", Constants.appId);	// 当前应用ID
        if (broadcastName!=null) {
            // messageReceived reads the same key back from replies to choose the broadcast action.
            headMap.put(BROADCASTNAME, appId+ "_" + broadcastName);	// 广播名称
        }
        if (dataMap != null) {
            headMap.put("data", new JSONObject(dataMap));
        }
        // The request is serialized before any waiting, so the copy kept in sendMsg equals what
        // would have been written.
        final String requestKey = getJsonStr(headMap);
        // 等待与服务器之间连接
        if (connecting) {
            // Polls every 5 ms and blocks the calling thread for as long as connecting stays true,
            // which can be up to 30 s.
            while (connecting) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // With no live session, the request is saved in sendMsg, a reconnect starts and the caller
        // sleeps 1 s. If a session exists after that, the request is written below; otherwise the
        // saved copy goes out after the next successful login.
        if (session == null || !session.isConnected()) {// 会话为空或连接已关闭
            this.sendMsg = requestKey;
            initSession("SESSION的状态为空或已关闭，决定重连");
            android.util.Log.e("minaim", "session为空，正在进行连接...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The write runs on a pool thread and waits for completion there; a failed write is only
        // logged.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(session != null){
                        WriteFuture writeFuture = session.write(requestKey);
                        writeFuture.awaitUninterruptibly();
                        android.util.Log.e("minaim", "writeFuture.isWritten():>>>>>>>"+writeFuture.isWritten());
                        if(!writeFuture.isWritten()){
                            android.util.Log.e("minaim", "writeFuture.isWritten():>>>>>>>>>>>>"+writeFuture.isWritten());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 将MAP参数转换为Json String
    public String getJsonStr(Map<String, Object> map) {
        // Turns the header map, including any nested data JSONObject, into a single JSON line for
        // the text-line codec.
        return new JSONObject(map).toString();
    }
    /**
     * Sends the logout request, clears the default credentials, stores the current mobile as
     * beforeUser and clears the org id and login state, then exits through the application object
     * cast to Constants.
     */
    public void logout(Activity act){
        Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("userId", BaseActivity.uservo.userId);
        // 发送注销的包
        send(ReceiviType.LOGIN_OUT,BaseActivity.getCmdId(), BroadcastType.personItem, paramMap);
        SessionManager.defaultUserMobile = null;
        SessionManager.defaultUserPwd = null;
        Constants.sharedProxy.putString("beforeUser", BaseActivity.uservo.mobile);
        Constants.sharedProxy.putString("login_orgId", "");
        Constants.sharedProxy.remove(ShareType.lastStatus);
        Constants.sharedProxy.remove(ShareType.isLogin);
        Constants.sharedProxy.commit();
        ((Constants)act.getApplication()).exitApp(true, true);
    }

}
