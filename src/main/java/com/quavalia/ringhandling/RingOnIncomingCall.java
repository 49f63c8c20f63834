/*
 * Broadcast receiver that turns phone-state changes into callStart and callEnded calls on the
 * listener assigned to its public field, and does nothing for SMS broadcasts.
 */
package com.quavalia.ringhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

public class RingOnIncomingCall extends BroadcastReceiver {

	public RingOnIncomingCallListener listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager TManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String action = intent.getAction();

		if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
			// SMS broadcasts are ignored
		} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

			// Reads the current call state from TelephonyManager rather than from the intent.
			// Ringing is ignored, off-hook calls callStart and idle calls callEnded.
			switch (TManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(listener!=null)
				{
					listener.callStart();
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (listener!=null) {
					listener.callEnded();
				}
				break;
			}

		}
	}
}
