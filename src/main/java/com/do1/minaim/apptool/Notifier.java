package com.do1.minaim.apptool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.do1.minaim.R;
import com.do1.minaim.activity.MainActivity;

/**
 * 通知栏提醒：响铃加震动、只响铃、只震动或静音
 */
public class Notifier {

	private static final String CHANNEL_ID = "minaim_msg";

	private Context context;

	private NotificationManager manager;

	public Notifier(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					Constants.appNotifiName, NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** 响铃加震动 */
	public void notify(boolean isMsg, String content) {
		show(isMsg, content, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	}

	/** 只响铃 */
	public void notifyRing(boolean isMsg, String content) {
		show(isMsg, content, Notification.DEFAULT_SOUND);
	}

	/** 只震动 */
	public void notifyVibrate(boolean isMsg, String content) {
		show(isMsg, content, Notification.DEFAULT_VIBRATE);
	}

	/** 静音 */
	public void notifySilence(boolean isMsg, String content) {
		show(isMsg, content, 0);
	}

	/** 清除通知 */
	public void clear(boolean isMsg) {
		manager.cancel(getId(isMsg));
	}

	private int getId(boolean isMsg) {
		return isMsg ? 1 : 2;
	}

	private void show(boolean isMsg, String content, int defaults) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(Constants.appName)
				.setContentText(content).setTicker(content).setContentIntent(pi)
				.setAutoCancel(true).setDefaults(defaults);
		manager.notify(getId(isMsg), builder.build());
	}
}
