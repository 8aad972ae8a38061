/*
 * Reacts to phone-state broadcasts: on a ringing state it stores the incoming number and registers
 * a CustomPhoneStateListener, built with that number, for later call-state changes.
 */
package com.do1.minaim.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.do1.minaim.parent.util.Log;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

	private String Tag = getClass().getSimpleName();

	private String call_number;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("enter in phonestatbroadcast $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			String state = extras.getString(TelephonyManager.EXTRA_STATE);
			// Only the ringing state acts; other states leave the field and listeners untouched.
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				call_number = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Each ringing broadcast hands a fresh listener to the telephony service.
				telephonyManager.listen(new CustomPhoneStateListener(context, call_number), PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

}
