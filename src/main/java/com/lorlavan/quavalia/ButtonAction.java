/*
 * Handles any broadcast by logging its action, clearing the notification posted under id 1001 and
 * opening the main activity.
 */
package com.lorlavan.quavalia;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.logger.log.AppLogger;

public class ButtonAction extends BroadcastReceiver {
    ButtonAction(RecognizerMonitoringService rms) {
        this.recognizerMonitoringService = rms;
        counter = 0;
    }

    RecognizerMonitoringService recognizerMonitoringService;
    private int counter;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d("ButtonAction", "Hello World!");
        AppLogger.d(getClass().getName(), intent.getAction());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);

        Intent dialogIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP closes
        // any activities above an existing MainActivity in its task.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

}
