/*
 * Shows a caller card over the phone's in-call screen when an incoming number belongs to a stored
 * contact. onCallStateChanged records the number; on RINGING a short-lived thread waits 50 ms and
 * hands it to uiHandle, which looks up the Person, waits for the in-call screen to be on top, adds
 * the overlay through addInvitePopup and starts a 30-second TimeCount. The overlay leaves on IDLE,
 * on its close button or when the timer ends; each path clears the static added flag, which all
 * instances share.
 */
package com.do1.minaim.activity.common;

import a_vcard.android.text.TextUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.do1.common.util.AssertUtil;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.parent.util.Log;

/**
 * 进入商务通的电话监听器。
 */
public class CustomPhoneStateListener extends PhoneStateListener {
    Context context;
    String number;
    Intent incallIntent;
    LinearLayout ly;
    WindowManager wm;
    /**
     * Static, so it tells every listener instance whether the overlay is attached; the IDLE branch
     * checks it before removing, and every removal path resets it.
     */
    static boolean added = false;
    /**
     * Assigned only after a popup is added, so the IDLE and close paths that cancel it rely on a
     * popup having been shown first.
     */
    TimeCount time;

    public CustomPhoneStateListener(Context context, String phoneNumber) {
        super();
        this.context = context;
        this.incallIntent = new Intent(context, IncomingActivity.class);
        this.incallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.incallIntent.putExtra("phone", number);
        this.number = phoneNumber;
        this.ly = new LinearLayout(context);
        wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }
    /**
     * A non-empty incomingNumber replaces the stored one, while an empty one keeps the previous
     * call's number or the constructor's. If no number is known, the state is ignored and the
     * superclass is not called.
     */
    public void onCallStateChanged(int state, String incomingNumber) {
    	if(!AssertUtil.isEmpty(incomingNumber)) this.number = incomingNumber;
    	if (number != null) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
            	Person person = Constants.dbManager.findPersonByMobile(number);
            	// Repeats the contact check that decided to show the popup, and removes the
            	// overlay only while it is still attached.
            	if (person!=null&&null!=person.personName&&CustomPhoneStateListener.added) {
            		CustomPhoneStateListener.added=false;
            		wm.removeView(ly);
            		time.cancel();
				}
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            	// 来电接听提示框
            	Log.e("incall:xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx1");
            	// The 50 ms pause runs off the main thread; the number goes through uiHandle so
            	// the window work happens on the thread that created the listener.
            	Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}finally{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("tel",number);
							msg.setData(bundle);
							uiHandle.sendMessage(msg);
						}
					}
				};
				thread.start();
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Bound to the looper of the thread that builds the listener, so that thread must have one.
     */
    public Handler uiHandle = new Handler () 
    {
        @Override
        public void handleMessage(Message msg)
        {
    		Log.e("incall:xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx2");
        	String tel = msg.getData().getString("tel");
        	Person person = Constants.dbManager.findPersonByMobile(tel);
        	ActivityManager localActivityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only contacts with a stored name get a popup; unknown numbers are ignored.
            if(null != person &&null!= person.personName){ //判断是数据库否有记录...
            	int k=0;
            	// The top task's top activity is read as a flattened component name and polled
            	// until it contains one of three in-call screen class names or 300 checks have
            	// run, so the overlay lands above the in-call screen.
            	String str=localActivityManager.getRunningTasks(1).get(0).topActivity.flattenToString();
            	while(true){
            		Log.e("IncomingCallPlus: *****************************************************"+str);
            		++k;
					if(str.contains("com.android.phone.InCallScreen")
            		|| str.contains("com.android.phone.SomcInCallScreen")
					|| str.contains("com.android.phone.MiuiInCallScreen")
            		|| k>=300) break;
            		str = localActivityManager.getRunningTasks(1).get(0).topActivity.flattenToString();
            	}
            	Log.d("IncomingCallPlus: *****************************************************");
            	addInvitePopup(person,context);
            	// 30000 ms in total with 1000 ms ticks: the overlay is removed after 30 seconds
            	// unless it was closed first.
            	time = new TimeCount(30000, 1000);
        		time.start();
			}
        }
    };

    public void addInvitePopup(Person person,Context c) {
    		// The same LinearLayout is reused for every call, so the old card is cleared before
    		// the new one is inflated.
    		ly.removeAllViewsInLayout();
    		// A phone-priority overlay that is neither focusable nor touch-modal, so key input and
    		// touches outside the card still reach the in-call screen.
    		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
    				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
    				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
    				PixelFormat.TRANSLUCENT);
    		
    		params.x = 250;
    		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    		params.width = WindowManager.LayoutParams.MATCH_PARENT;
    		params.format = PixelFormat.TRANSLUCENT;
    		params.gravity = Gravity.CENTER;
    		params.setTitle("Testing");

    		ly.setOrientation(LinearLayout.VERTICAL);
    		View view = View.inflate(context, R.layout.incoming, null);
    		// An appType of "0" swaps the logo image.
    		if("0".equals(Constants.appType)){ //如果是私聊软件就换个图片
    			view.findViewById(R.id.imageView).setBackgroundResource(R.drawable.incoming_logo_siliao);
    		}
    		view.findViewById(R.id.closeInComing).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				CustomPhoneStateListener.added=false;
    				wm.removeView(ly);
    				time.cancel();
    			}
    		});
    		((TextView)view.findViewById(R.id.name)).setText(person.personName);
    		// An empty post hides the position line; an empty department hides both the department
    		// icon and its text, otherwise the department follows a grey prefix.
    		if(TextUtils.isEmpty(person.postName)){
    			view.findViewById(R.id.position).setVisibility(View.GONE); //如果职位为空
    		}else{
    			((TextView)view.findViewById(R.id.position)).setText(person.postName);
			}
    		if(TextUtils.isEmpty(person.departName)){
    			view.findViewById(R.id.image).setVisibility(View.GONE); //如果部门为空
    			view.findViewById(R.id.dept).setVisibility(View.GONE); //如果部门为空
    		}else{
    			((TextView)view.findViewById(R.id.dept)).setText(Html.fromHtml("<font color='#c3c3c3'>来自 - </font>"+person.departName));
			}
    		ly.addView(view);
    		wm.addView(ly, params);
    		added=true;
    }
    
    /**
     * Countdown that detaches the overlay when it ends; its ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {//计时完毕时触发
        	CustomPhoneStateListener.added=false;
        	wm.removeView(ly);
        }
        @Override
        public void onTick(long millisUntilFinished){
        }
    }
}
