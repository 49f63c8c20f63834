/*
 * Relays scheduled alarm broadcasts as start or stop broadcasts for RecognizerMonitoringService,
 * but only on days switched on in the weekday pattern that Utility.getWeekDaysForAlarm returns.
 * The pattern is reloaded on every broadcast, so a change to it takes effect at the next alarm.
 */
package com.lorlavan.quavalia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlavan.quavalia.RecognizerMonitoringService;
import com.lorlavan.quavalia.Utility;
import com.logger.log.AppLogger;

import java.util.Calendar;

public class AlarmBroadCastReceiver extends BroadcastReceiver{

    private static final String TAG = AlarmBroadCastReceiver.class.getSimpleName();
    /**
     * Holds one entry per day of the week and is overwritten on every onReceive call.
     */
    private int[] weekdays;
    public static final String ALARM_ACTION_START = "quavalia.alarmboradcast.action.start";
    public static final String ALARM_ACTION_STOP = "quavalia.alarmboradcast.action.stop";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 is an index from 0
        // to 6. For example, Wednesday is 4 and is read at index 3, so weekdays must hold at least
        // seven entries.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        weekdays = Utility.getWeekDaysForAlarm(context);


       // Intents whose action matches neither constant fall through both branches and are ignored.
       if(intent.getAction().equals(ALARM_ACTION_START)) {
            // Only the value 1 marks the day as enabled; any other value sends nothing.
            if(weekdays[day-1] == 1) {
                AppLogger.d(TAG, "Start Time");
                Intent receiverOnIntent = new Intent(RecognizerMonitoringService.ALARM_BROADCAST_ON_ACTION);
                context.sendBroadcast(receiverOnIntent);
                Log.d("weekday","no"+ Utility.isMyServiceRunning(RecognizerMonitoringService.class,context));
            } else {
                Log.d("weekday","nodone");

            }
        } else if(intent.getAction().equals(ALARM_ACTION_STOP)) {
            // The stop path uses the same day check as the start path.
            if(weekdays[day-1] == 1) {
                AppLogger.d(TAG, "Stop Time");
                Log.d("weekday","yes");
                               Intent receiverOffIntent = new Intent(RecognizerMonitoringService.ALARM_BROADCAST_OFF_ACTION);
                context.sendBroadcast(receiverOffIntent);
            }
        }



    }

}
