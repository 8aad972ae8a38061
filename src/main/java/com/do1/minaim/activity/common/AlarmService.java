/*
 * Schedules and cancels a repeating wake-up broadcast for the push connection. The AlarmManager
 * and PendingIntent are static, so every instance shares one schedule and cancel stops whatever
 * runAlarm set, whichever instance called it.
 */
package com.do1.minaim.activity.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.SessionManager;

/** 
* 服务推送的服务类 
*/ 
public class AlarmService { 
    public static AlarmManager alarms = null; 
    public static PendingIntent pendingIntent = null; 

    /** 
     * 启动服务推送的定时器 
     */
    public void runAlarm(Context ctx) { 
        Log.e("=================AlarmService   enter============================");
        if (AlarmService.alarms == null) { 
            AlarmService.alarms = (AlarmManager) ctx
                    .getSystemService(Context.ALARM_SERVICE); 
        } 
        int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP; // 设定每次到时都启动服务建立连接的Intent 
        // 180000 ms is 3 minutes: the first broadcast fires 3 minutes after this call and then
        // every 3 minutes, measured on elapsed time so wall-clock changes don't shift it.
        long timeOrLengthofWait = 180000; 
        // 监听服务的PendingIntent
        final String ALARM_ACTION =SessionManager.appId +"_"+ "com.do1.minaim.PING_ALARM_ACTION"; 
        Log.e("调用1>>>>>>>>>>>>>>>>>>>");
        Intent intentToFire = new Intent(ALARM_ACTION); 
        // With flags 0 and the same action, getBroadcast returns a matching existing
        // PendingIntent, so calling runAlarm again replaces the earlier alarm instead of adding a
        // second one.
        pendingIntent = PendingIntent.getBroadcast(ctx, 0, intentToFire, 0); 
        alarms.setRepeating(alarmType, SystemClock
                .elapsedRealtime()
                + timeOrLengthofWait, timeOrLengthofWait, pendingIntent); 
        Log.e("=================AlarmService   out============================");
    } 

    /** 
     * 取消服务推送的定时器 
     */
    public void cancel() { 
        // Does nothing unless runAlarm has set the static manager; afterwards both statics are
        // cleared so the next runAlarm starts fresh.
        if (alarms != null) { 
            alarms.cancel(pendingIntent); 
            alarms = null; 
            pendingIntent = null; 
        } 
    } 
}
