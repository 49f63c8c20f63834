/*
 * Pauses the shared SoundMeter's song when the broadcast's action equals
 * SoundMeter.KEY_REMOVE_NOTIFICATION; any other action, or none, does nothing.
 */
package com.lorlavan.quavalia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.quavalia.SoundMeter;

/**
 * Tapping the "playing" notification sends KEY_REMOVE_NOTIFICATION, which stops the alert.
 */
public class NotificationSoundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SoundMeter.KEY_REMOVE_NOTIFICATION.equals(intent.getAction())) {
            SoundMeter.getSharedInstance(context).pauseSong();
        }
    }
}
