/*
 * When the enable-on-silent checkbox preference is set, starts RecognizerMonitoringService in
 * silent or vibrate ringer mode and stops it in normal mode. A started flag shared through Utility
 * is checked and flipped before each start or stop, so repeated broadcasts in the same mode issue
 * no second start or stop.
 */
package com.lorlavan.quavalia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lorlavan.quavalia.R;
import com.lorlavan.quavalia.RecognizerMonitoringService;
import com.lorlavan.quavalia.Utility;
import com.logger.log.AppLogger;

public class EnableServiceOnSilentMode extends BroadcastReceiver
{
    private final static String TAG = EnableServiceOnSilentMode.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String checkBoxName = context.getResources().getString(R.string.enable_on_silent_mode_key);
        boolean isEnableOnSilentSelected = Utility.getCheckBoxStateFromPreferences(context, checkBoxName);
        // With the preference off, the receiver does nothing, whatever the ringer mode is.
        if (isEnableOnSilentSelected) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    AppLogger.d(TAG, "PHONE IS SILENT");
                    startServiceIfCan(context);
                    break;
                // Vibrate mode is treated the same as silent mode.
                case AudioManager.RINGER_MODE_VIBRATE:
                    AppLogger.d(TAG, "PHONE IS VIBRATING");
                    startServiceIfCan(context);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    AppLogger.d(TAG, "PHONE IS NORMAL");
                    stopServiceIfCan(context);
                    break;
                // Any other ringer mode value is only logged and changes nothing.
                default:
                    AppLogger.d(TAG, "PHONE IS AT DEFAULT STATE");
                    break;
            }
        }
    }

    /**
     * Acts only when Utility reports the service as started. It clears that flag and sets
     * Utility.fromRingerMode to true before calling stopService, so the stop is recorded as coming
     * from a ringer change.
     */
    private void stopServiceIfCan(Context context) {
        if (Utility.isServiceStarted()) {
            AppLogger.d(TAG, "START SERVICE - INSIDE");
            Utility.setServiceStarted(false);
            Utility.fromRingerMode = true;
            context.stopService(new Intent(context, RecognizerMonitoringService.class));
        }
    }

    /**
     * Acts only when the started flag is false. It sets the flag to true before startService and,
     * unlike the stop path, leaves Utility.fromRingerMode unchanged.
     */
    private void startServiceIfCan(Context context) {
        if (!Utility.isServiceStarted()) {
            AppLogger.d(TAG, "START SERVICE - INSIDE");
            Utility.setServiceStarted(true);

            context.startService(new Intent(context, RecognizerMonitoringService.class));
        }
    }
}
