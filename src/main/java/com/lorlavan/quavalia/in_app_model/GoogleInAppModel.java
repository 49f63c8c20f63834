/*
 * A Google Play billing IInAppModel built on IabHelper. onCreate starts the helper's setup
 * asynchronously and records in isInApppServiceAvaialable whether it succeeded. buyItem checks
 * Google Play services and launches the purchase flow only after a successful setup.
 * onActivityResult passes the result to the helper, which calls mPurchaseFinishedListener to map
 * the response to InAppCallbacks, and onDestroy disposes the helper.
 */
package com.lorlavan.quavalia.in_app_model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lorlavan.quavalia.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.logger.log.AppLogger;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Purchase;

public class GoogleInAppModel implements IInAppModel {

    private final Activity activity;
    private InAppCallbacks callbacks;

    public GoogleInAppModel(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallbacks(InAppCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private static final String ITEM_SKU = "android.test.purchased";

    IabHelper mHelper;
    /**
     * Stays false until the setup callback reports success; it gates both purchases and disposal.
     */
    boolean isInApppServiceAvaialable = false;

    @Override
    public void onCreate() {
        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // Setup completes asynchronously, so until this callback runs, the flag is false and
        // buyItem starts nothing.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    AppLogger.d("INAPP", "In-app Billing setup failed: " + result);
                    isInApppServiceAvaialable = false;
                    // Only response code 3 shows the unavailable toast; other setup failures are
                    // only logged.
                    if (result.getResponse() == 3) {
                        checkNotInApp();
                    }
                } else {
                    AppLogger.d("INAPP", "In-app Billing is set up OK");
                    isInApppServiceAvaialable = true;
                }
            }
        });
    }

    @Override
    public void onResume() {

    }

    /**
     * Shows the long toast only while setup has not succeeded.
     */
    private void checkNotInApp() {
        if (!isInApppServiceAvaialable) {
            Toast.makeText(activity, activity.getString(R.string.in_app_not_available_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS and the library's version constant is
     * at least 3.
     */
    private boolean checkIfGooglePlayServiceAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(activity);
        AppLogger.d(activity.getClass().getSimpleName(), GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE + "");
        return status == ConnectionResult.SUCCESS && GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 3;
    }

    @Override
    public void buyItem(String itemId) {
        // When Play services is missing, this shows a non-cancelable message dialog without
        // buttons and starts no purchase.
        if (!checkIfGooglePlayServiceAvailable()) {
            new AlertDialog.Builder(activity)
                    .setMessage("Application require Google Play Service")
                    .setCancelable(false)
                    .create()
                    .show();
        } else {

            // The purchase is skipped without notice if the helper has been cleared or setup has
            // not succeeded.
            if (mHelper != null && isInApppServiceAvaialable) {
                // Request code 10001 identifies this flow when the activity result is passed back
                // through onActivityResult, and the last argument is an extra data string sent
                // with the purchase.
                mHelper.launchPurchaseFlow(activity, itemId, 10001, mPurchaseFinishedListener, "mypurchasetoken");
            }
        }
    }


    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            // A success with response 0 counts as purchased and any other success response as a
            // failure. A failure with response 7 counts as already owned and any other failure as
            // failed, and each path skips the callback when none is set.
            if (result.isSuccess()) {
                if (result.getResponse() == 0) {

                    if (callbacks != null)
                        callbacks.inAppSuccessfullyPurchased(GoogleInAppModel.this);

                } else {
                    if (callbacks != null)
                        callbacks.inAppFailedToPurchase(GoogleInAppModel.this);
                }
            } else if (result.isFailure()) {
                // response 7: item already owned
                if (result.getResponse() == 7) {

                    if (callbacks != null)
                        callbacks.inAppIsAlredyOwned(GoogleInAppModel.this);


                } else {
                    if (callbacks != null)
                        callbacks.inAppFailedToPurchase(GoogleInAppModel.this);
                }
            }

        }


    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the helper without a null check, so this must not run before onCreate or after
        // onDestroy has cleared mHelper.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Disposes only after a successful setup and ignores any exception from dispose. The
        // reference is cleared in every case, so a later buyItem starts nothing.
        if (mHelper != null && isInApppServiceAvaialable) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
            }
        }
        mHelper = null;
    }
}
