/*
 * Keeps one shared receiver that, once registered on its stored context, listens for screen-on and
 * screen-off broadcasts. It records the latest state in a static flag and passes it to a single
 * optional listener. getSharedInstacne builds the instance on first call and returns it
 * afterwards, so later context arguments are ignored. register must be called before any event
 * arrives, and destroy drops the instance, context and listener so the next getSharedInstacne
 * builds a new one.
 */
package com.lorlavan.quavalia.ScreenOnOffBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.logger.log.AppLogger;

public class ScreenOnOffBroadCast extends BroadcastReceiver {

    private static final String TAG = ScreenOnOffBroadCast.class.getSimpleName();

    private Context context = null;
    /**
     * Also set by the constructor; destroy clears it so a fresh instance can be built.
     */
    private static ScreenOnOffBroadCast myInstance = null;


    /**
     * Static, so it outlives destroy; it reads false until the first screen broadcast is received.
     */
    private static boolean isScreenOn = false;
    /**
     * Guards register against adding the same receiver twice.
     */
    private boolean isRegister = false;

    private ScreenOnOffBroadCastListener listener = null;


    private ScreenOnOffBroadCast(Context context) {
        this.context = context;
        myInstance = this;
    }


    public void setScreenOnOffListener(ScreenOnOffBroadCastListener liste) {
        listener = liste;
    }

    public static ScreenOnOffBroadCast getSharedInstacne(Context context) {
        if (myInstance == null) {
            myInstance = new ScreenOnOffBroadCast(context);
        }
        return myInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the two screen actions registered in register are expected; any other action
        // changes nothing. The flag is updated even when no listener is set.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOn = false;
            if (listener != null) {
                AppLogger.d(TAG, "screendoneoff" + isScreenOn);
                listener.screenOnOff(this, false);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            isScreenOn = true;
            if (listener != null) {
                AppLogger.d(TAG, "screendoneon" + isScreenOn);
                listener.screenOnOff(this, true);
            }
        }
    }

    public void register() {
        // The stored context must still be set, so register has to happen before destroy.
        if (!isRegister) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(this, filter);
            isRegister = true;
            AppLogger.d("ScreenOnOff", "Register");
        }
    }


    public void unRegister() {
        if (isRegister) {
            context.unregisterReceiver(myInstance);
        }
        AppLogger.d("ScreenOnOff", "unRegister");
        // Cleared even when nothing was registered, so repeated calls only log.
        isRegister = false;
    }


    public boolean isRegister() {
        return isRegister;
    }


    public static boolean isScreenOn() {
        return isScreenOn;
    }

    /**
     * Does not unregister; call unRegister first, because afterwards the context is gone.
     */
    public void destroy() {
        myInstance = null;
        this.context = null;
        this.listener = null;
    }

}
