/*
 * Runs the launch screen: it reads the app id from manifest meta-data, initialises the connection,
 * starts background services, uploads any saved error report, and asks the server for a start
 * image through request index 2. The outcome of request 2 decides what happens next. On success
 * the image is shown, and then either a version check is scheduled or naviToIndex runs. On failure
 * the app type chooses between naviToIndex and a version check. naviToIndex sends the user to the
 * main screen, a login target or a guide screen, based on stored first-login and version values.
 * The Handler is the route to naviToIndex for timer messages.
 */
package com.do1.minaim.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.dqdp.android.common.HttpHelper;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.HttpResponseCodeException;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.do1.minaim.R;
import com.do1.minaim.activity.chat.baiduMap.BMapUtil;
import com.do1.minaim.activity.common.AlarmService;
import com.do1.minaim.activity.guide.SwitchViewDemoActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.autoUpdate.VersionUpdateCusService;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.LoginForwardUtil;
import com.do1.minaim.server.ServiceManager;
import com.do1.minaim.session.SessionManager;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StartActivity extends BaseActivity{
    /**
     * Created lazily by startAnim and set back to null by MyTimerTask after its first run, or by
     * stopTimer.
     */
    public Timer timer;

    public TimerTask task;

    /**
     * Any message, whatever its what value, leads to naviToIndex. The Handler is built without a
     * Looper, so it binds to the thread that constructs the activity, which is the main thread;
     * posted runnables and the timer's message therefore run on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            naviToIndex();
        }
    };

    private Context context;

    public RelativeLayout startLayout;
    /**
     * Has day resolution, so comparing the formatted string with the stored one limits the
     * success-path version check to once per calendar day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reads meta-data only to fill SessionManager.appId when it is still null; a
            // NameNotFoundException is printed and startup continues.
            ActivityInfo appInfo = getPackageManager().getActivityInfo(this.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (SessionManager.appId == null) {
                SessionManager.appId = appInfo.metaData.getString("appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 当前app初始化
        ((Constants) getApplication()).initConnect();
        setContentView(R.layout.start);
        // 启动线程，并进入主页面
        context = this;

        startLayout = (RelativeLayout) findViewById(R.id.startLayout);
        // App type "0" replaces the launch background with its own drawable.
        if ("0".equals(Constants.appType)) {
            startLayout.setBackgroundResource(R.drawable.start_siliao);
        }
        // Posting instead of calling directly defers the image request until after onCreate
        // returns and the layout is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdvenPic();
            }
        });
        // Runs after context is assigned above; ServiceManager receives this.context, which would
        // be null if this call moved earlier.
        startService();
        AlarmService alarmService = new AlarmService();
        alarmService.runAlarm(this);
        // 发送错误日志
        sendErrorReport();
    }

    /**
     * Uses request index 1; onExecuteSuccess takes no action for that index beyond the base class
     * handling.
     */
    public void getFirst() {
        Map<String, Object> map = new HashMap<String, Object>();
        asyncPostJson(1, Constants.getJcjrUrl(getString(R.string.orderPublic), this), map);
    }

    @Override
    protected void onExecuteSuccess(int apiIndex, ResultObject ro) {
        super.onExecuteSuccess(apiIndex, ro);
        // Only the start-image request, index 2, drives the launch flow; the progress bar is
        // hidden once its result arrives.
        if (2 == apiIndex) {
            aq.id(R.id.progressBar).gone();
            aq.id(R.id.start_image).image(ro.getDataMap().get("appStartImgUrl").toString(), false, false, 0, 0, new BitmapAjaxCallback() {
                      @Override
                      protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                          // A bitmap is faded in only when it is taller than 10 px and wider than
                          // 0; otherwise the layout's image stays, but the version and navigation
                          // logic below still runs.
                          if (bm != null && bm.getHeight() > 10 && bm.getWidth() > 0) {
                              Animation animation = AnimationUtils.loadAnimation(iv.getContext(), R.anim.start_adven_anim);
                              iv.startAnimation(animation);
                              iv.setImageDrawable(new BitmapDrawable(bm));
                          }
                          // The fallback value never matches today's formatted string, so a device
                          // with nothing saved checks on its first launch. Today's value is saved
                          // at once, so later launches on the same day go straight to naviToIndex.
                          final String saveDate = Constants.sharedProxy.getString(ShareType.CHECK_VERSION_UPDATE, "1990-01-01");
                          final String nowDate = sdf.format(new Date());
                          if (!nowDate.equals(saveDate)) {
                              // On this branch navigation is not started here; the delayed version
                              // check takes over after 4000 ms.
                              handler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      versionUpate();
                                  }
                              }, 4000);
                              Constants.sharedProxy.putString(ShareType.CHECK_VERSION_UPDATE, nowDate);
                              Constants.sharedProxy.commit();
                          } else {
                              naviToIndex();
                          }
                      }
                  }
            );
        }
    }

    @Override
    protected void onExecuteFail(int apiIndex, ResultObject ro) {
        super.onExecuteFail(apiIndex, ro);
        // When the image request fails, app type "5" skips the version check and navigates. Every
        // other type runs the check without the once-a-day limit applied on success.
        if (2 == apiIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("5".equals(Constants.appType)) {
                        naviToIndex();
                    } else {
                        versionUpate();
                    }
                }
            });
        }
    }

    @Override
    protected void onNetworkError(int apiIndex) {
        super.onNetworkError(apiIndex);
        // Mirrors onExecuteFail for the image request when the network fails.
        if (2 == apiIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("5".equals(Constants.appType)) {
                        naviToIndex();
                    } else {
                        versionUpate();
                    }
                }
            });
        }
    }

    /**
     * If the shared location client is running, the option is applied again and a fresh fix is
     * requested. Otherwise the client is created only when null, configured, and then started.
     */
    @Override
    public void startGetLocation() {
        // 启动位置服务
        if (((Constants) this.getApplication()).mLocationClient != null
                && ((Constants) this.getApplication()).mLocationClient.isStarted()) {
            BMapUtil.getInstance().setLocationOption(((Constants) this.getApplication()).mLocationClient);
            ((Constants) this.getApplication()).mLocationClient.requestLocation();
        } else {
            if (((Constants) this.getApplication()).mLocationClient == null) ((Constants) this.getApplication()).initLocate();
            BMapUtil.getInstance().setLocationOption(((Constants) this.getApplication()).mLocationClient);
            ((Constants) this.getApplication()).mLocationClient.start();
        }
    }

    /**
     * Stops the client only when it exists and reports itself started.
     */
    @Override
    public void stopGetLocation() {
        // 停止位置服务
        if (((Constants) this.getApplication()).mLocationClient != null
                && ((Constants) this.getApplication()).mLocationClient.isStarted()) {
            ((Constants) this.getApplication()).mLocationClient.stop();
        }
    }

    /**
     * Passed to HttpHelper for the error-report upload. It has no handleMessage override, so reply
     * messages are not acted on.
     */
    public Handler errorReportHandle = new Handler();

    /**
     * 发送错误日志到服务器
     */
    public void sendErrorReport() {
        // The stored value is a path to an error-report file, not the report text itself.
        String errorReportFile = Constants.sharedProxy.getString(
                "errorReport", "");
        if (!AssertUtil.isEmpty(errorReportFile)) {
            // 清除记录
            Constants.sharedProxy.remove("errorReport");
            Constants.sharedProxy.commit();

            final HttpHelper httpHelper = new HttpHelper();
            final Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("deviceId", Constants.deviceId);
            try {
                FileReader fr = new FileReader(errorReportFile);
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                // Reads in 1024-char chunks until read returns -1, appending only the count
                // actually read, so a short final chunk adds no stale characters.
                while ((count = fr.read(buffer)) > -1) {
                    sb.append(buffer, 0, count);
                }
                paramMap.put("reportContent", sb.toString());

                final String url = new StringBuilder(String.valueOf(SERVER_URL)).append(getString(R.string.error_report)).toString();
                // The upload is sent with the file text and deviceId. The reader is closed and the
                // file is deleted only if nothing before those lines threw.
                httpHelper.callHttp(url, paramMap, HttpMethodType.POST, errorReportHandle);
                fr.close();

                new File(errorReportFile).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startService() {
        ServiceManager manager = new ServiceManager(this.context);
        manager.startService();
    }

    /**
     * Schedules a 500 ms delay and a 500 ms period. MyTimerTask cancels the timer on its first
     * run, so the effect is a single naviToIndex about 500 ms later.
     */
    public void startAnim() {
        // 设置出始化的timer
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // 设定线程的时间
        if (task == null) {
            this.task = new MyTimerTask();
        }
        timer.schedule(task, 500, 500);
    }

    /**
     * Cancels and clears both the timer and the task; each is checked for null, so repeated calls
     * do nothing.
     */
    private void stopTimer() {
        // 取消当前的timer
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    /**
     * A returning user has the first-login flag false and a stored loginVersion equal to
     * getVersion(). Such a user goes to MainActivity if a mobile is saved, or to the login target
     * if not. Anyone else, for example after an upgrade changes getVersion(), goes to
     * getNextIndex's screen with switType set to 1.
     */
    public void naviToIndex() {
        boolean isFirstLogin = Constants.sharedProxy.getBoolean(ShareType.isFirstLogin, true);
        String loginVersion = Constants.sharedProxy.getString(ShareType.loginVersion, "");
        if (!isFirstLogin && loginVersion.equals(getVersion())) {
            String nmxxtMobile = Constants.sharedProxy.getString(ShareType.mobile, "");
            // App type "5" keeps its mobile under a separate key, so that key alone decides
            // whether the main screen opens.
            if ("5".equals(Constants.appType)) {
                nmxxtMobile = Constants.sharedProxy.getString(ShareType.nmxxtMobile, "");
            }
            if (!"".equals(nmxxtMobile)) {
                Intent myIntent = new Intent(context, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                StartActivity.this.startActivity(myIntent);

            } else {
                Intent intent = null;
                // The login target may be a Class, which is used as an explicit component.
                // Otherwise its string form is used as an intent action.
                if (LoginForwardUtil.getLoginForwardClass(true) instanceof Class) {
                    intent = new Intent(context, (Class) LoginForwardUtil.getLoginForwardClass(true));
                } else {
                    intent = new Intent(LoginForwardUtil.getLoginForwardClass(true).toString());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                StartActivity.this.startActivity(intent);

            }
            // The launch activity finishes on every branch, so Back does not return to it.
            StartActivity.this.finish();
        } else {
            Intent intent = new Intent(context, getNextIndex());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            switType = 1;
            startActivity(intent);
            finish();
        }
    }

    /**
     * Turns the version-check reply into a ResultObject. "code" equal to "0" marks success, "desc"
     * becomes the description, and the nested "data" object fills a VersionInfo. Within "data" a
     * missing version defaults to "1.0.0".
     */
    public static DataParser<String> DATAPARSER = new DataParser<String>() {

        @Override
        public ResultObject parseData(String result) {
            ResultObject ro = new ResultObject();

            try {

                Log.e("检测版本更新：" + result);
                VersionUpdateCusService.VersionInfo versionInfo = new VersionUpdateCusService.VersionInfo();
                // The VersionInfo is attached before parsing starts, so even a reply that fails
                // part-way still carries the fields read so far.
                ro.setOther(versionInfo);

                JSONObject jObject;
                jObject = new JSONObject(result);

                Map<String, Object> map = json2Map(jObject);

                for (String key : map.keySet()) {
                    if ("code".equals(key)) {
                        String mapValue = getValueFromMap(map, key, "");
                        if ("0".equals(mapValue)) {
                            ro.setSuccess(true);
                        } else {
                            ro.setSuccess(false);
                        }
                    } else if ("desc".equals(key)) {
                        String mapValue = getValueFromMap(map, key, "");
                        ro.setDesc(mapValue);
                    } else if ("data".equals(key)) {
                        try {
                            // The value is turned into a string and parsed again as JSON. Any
                            // failure inside "data" is swallowed, so code and desc still survive.
                            JSONObject JomObject = new JSONObject(map.get(key) + "");
                            Map<String, Object> mapValues = json2Map(JomObject);
                            for (String keyValues : mapValues.keySet()) {
                                if ("content".equals(keyValues)) {
                                    String content = getValueFromMap(mapValues, keyValues, "");
                                    versionInfo.setDesc(content);
                                } else if ("download_url".equals(keyValues)) {
                                    String download_url = getValueFromMap(mapValues, keyValues, "");
                                    versionInfo.setUrl(download_url);
                                } else if ("version".equals(keyValues)) {
                                    String version = getValueFromMap(mapValues, keyValues, "1.0.0");
                                    versionInfo.setVersion(version);
                                } else if ("must".equals(keyValues)) {
                                    String must = getValueFromMap(mapValues, keyValues, "");
                                    versionInfo.setMust(must);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return ro;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ro;
        }
    };

    /**
     * Sends type "0" and the app id to the update-version URL with automatic install and forced
     * update switched on; DATAPARSER interprets the reply.
     */
    public void versionUpate() {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "0");
        dataMap.put("appId", Constants.appId);
        // 调用新版本检测
        VersionUpdateCusService vus = VersionUpdateCusService.getInstance(this);
        vus.autoInstall(true);
        vus.force(true);
        String url = new StringBuilder(String.valueOf(SERVER_URL)).append(getString(R.string.update_version)).toString();
        vus.checkVersion(DATAPARSER, dataMap, url);
    }

    /**
     * Builds exactly the same request and settings as versionUpate.
     */
    public void versionUpateNmxxt() {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("type", "0");
        dataMap.put("appId", Constants.appId);

        // 调用新版本检测
        VersionUpdateCusService vus = VersionUpdateCusService.getInstance(this);
        vus.autoInstall(true);
        vus.force(true);
        String url = new StringBuilder(String.valueOf(SERVER_URL)).append(getString(R.string.update_version)).toString();
        vus.checkVersion(DATAPARSER, dataMap, url);
    }

    /**
     * Runs on the Timer's own thread. It cancels and drops the timer so it fires only once, then
     * sends message 0 so the Handler runs naviToIndex on the main thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timer.cancel();
            timer.purge();
            timer = null;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Stopping the timer here keeps a pending task from navigating after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭timer
        this.stopTimer();
    }

    /**
     * The start-image URL is formatted from the user's orgId and the screen height and width. Its
     * result is handled under index 2, with no parameters.
     */
    void updateAdvenPic() {
        final String url = getString(R.string.start_adven, uservo.orgId, Constants.SCR_HEIGHT, Constants.SCR_WIDTH);
        asyncPostJson(2, url, null);
    }

    /**
     * App type "1" returns LoginIndexActivity and writes nothing. Other types record first-login
     * as false and store the current version before returning the guide screen, so the next launch
     * with the same version takes naviToIndex's returning-user path.
     */
    Class<?> getNextIndex() {
        Class<?> intent = null;
        if (Constants.appType.equals("1")) {
            intent = LoginIndexActivity.class;
        } else {
            Constants.sharedProxy.putBoolean(ShareType.isFirstLogin, false);
            Constants.sharedProxy.putString(ShareType.loginVersion, getVersion());
            Constants.sharedProxy.commit();
            intent = SwitchViewDemoActivity.class;
        }
        return intent;

    }
}
