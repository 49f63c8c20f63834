/*
 * Keeps an interstitial counter in shared preferences and decides from it whether an interstitial
 * may show at launch. increaseInterstitialCounter reads the stored value, adds one and writes it
 * back. The no-argument canShowOnLaunchCBInterstitialAd passes the stored count to the
 * one-argument check and resets it to zero when the check passes. getInstance keeps the first
 * context it is given for the life of the process.
 */
package com.lorlavan.quavalia.ad_model;

import android.content.Context;
import android.content.SharedPreferences;

import com.logger.log.AppLogger;

public class AdModelUtility {

    private static String TAG = AdModelUtility.class.getName();
    private static String KEY_FOR_CB_INTERSTITIAL_AD = "CBINTERSTITIAL";
    private Context context;

    private SharedPreferences sharedPreferences = null;
    /**
     * Created by the first getInstance call; later context arguments are ignored.
     */
    private static AdModelUtility sharedInstacne = null;


    private AdModelUtility() {

    }

    private AdModelUtility(Context context) {

        this.context = context;
        // All reads and writes go through this one private preferences file.
        sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);


    }


    public static AdModelUtility getInstance(Context context) {

        if (sharedInstacne == null) {
            sharedInstacne = new AdModelUtility(context);
        }


        return sharedInstacne;
    }


    public void increaseInterstitialCounter() {

        // Read-modify-write with no locking, so two callers on different threads could both write
        // the same value.
        int counter = getInterstitialCounter();

        counter++;
        setInterstitialCounter(counter);
    }


    private void setInterstitialCounter(int counter) {
        AppLogger.d(TAG, "setInterstitialCounter");


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_FOR_CB_INTERSTITIAL_AD, counter);
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next getInt already sees it.
        editor.apply();

    }

    public int getInterstitialCounter() {
        AppLogger.d(TAG, "setInterstitialCounter");
        // Returns 0 while the key has never been written.
        return sharedPreferences.getInt(KEY_FOR_CB_INTERSTITIAL_AD, 0);
    }

    public boolean canShowOnLaunchCBInterstitialAd(int counter) {


        // Example: 12 gives true, 7 gives false, and 0 also gives true.
        return counter % 6 == 0;
    }

    public boolean canShowOnLaunchCBInterstitialAd() {
        boolean result = false;
        int counter = getInterstitialCounter();
        AppLogger.d(TAG, "Counter " + counter);

        if (canShowOnLaunchCBInterstitialAd(counter)) {

            // After the reset the stored value is 0, which itself passes the check, so a call with
            // no increment in between returns true again.
            setInterstitialCounter(0);
            result = true;

        }


        return result;
    }


}
