/*
 * Restarts an activity through one lazily created shared instance, launching a fresh intent for
 * the activity's own class and finishing the old one so its text reloads under the current
 * configuration.
 */
package com.lorlavan.quavalia.Localization;

import android.app.Activity;
import android.content.Intent;

public class LocalizationUtility {
    private static LocalizationUtility sharedInstance;

    public static LocalizationUtility getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new LocalizationUtility();
        return sharedInstance;
    }

    public void refreshActivity(Activity activity) {
        Intent refresh = new Intent(activity, activity.getClass());
        activity.startActivity(refresh);
        activity.finish();
    }
}
