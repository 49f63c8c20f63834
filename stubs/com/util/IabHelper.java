// Stand-in for Google in-app billing: billing is always unavailable, so every purchase fails unpaid.
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    /** Response code for "billing unavailable". */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final String UNAVAILABLE_MESSAGE = "Billing service unavailable on device.";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Reports at once that billing is unavailable. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE));
        }
    }

    /** Reports at once that the purchase failed; never succeeds. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE), null);
        }
    }

    /** No purchase flow is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
