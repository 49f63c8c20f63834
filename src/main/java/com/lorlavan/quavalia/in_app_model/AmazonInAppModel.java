/*
 * An Amazon-backed IInAppModel. onCreate registers AmazonInAppPurchaseController as the purchasing
 * listener, each onResume asks for user data and purchase updates, and buyItem starts a purchase
 * by item id. The controller reports back through the AmazonInAppPurchaseHandler methods here,
 * which map to InAppCallbacks: showMessage becomes a failure and setAdsFreeVersion becomes a
 * success.
 */
package com.lorlavan.quavalia.in_app_model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.lorlavan.quavalia.AmazonInAppPurchaseController;
import com.lorlavan.quavalia.AmazonInAppPurchaseHandler;

public class AmazonInAppModel implements IInAppModel, AmazonInAppPurchaseHandler {

    private final Activity activity;

    /**
     * The controller is built with this object as its handler, so its outcomes arrive in
     * showMessage and setAdsFreeVersion.
     */
    private AmazonInAppPurchaseController controller = new AmazonInAppPurchaseController(this);

    private InAppCallbacks callbacks;

    public AmazonInAppModel(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallbacks(InAppCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate() {
        /* registering PurchasingListener */
        Log.d("", "onCreate: registering PurchasingListener");
        // Registration in onCreate comes before the PurchasingService requests made in onResume
        // and buyItem, whose responses are delivered to the controller.
        PurchasingService.registerListener(activity, controller);
        Log.d("", "SDK_VERSION:" + PurchasingService.SDK_VERSION);
    }

    @Override
    public void onResume() {
        PurchasingService.getUserData();
        // With false, Amazon returns only the purchase updates since the last sync, not the full
        // history.
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void buyItem(String itemId) {
        // The item id is written to a static field of the controller, shared by every instance,
        // before the purchase starts.
        AmazonInAppPurchaseController.kIdForRemoveAds = itemId;

        Log.v("purchaseItem: ", AmazonInAppPurchaseController.kIdForRemoveAds);

        // The purchase is asynchronous: only the request id comes back here, and the outcome
        // reaches the controller later.
        RequestId requestId = PurchasingService.purchase(itemId);
        Log.d("InApp", "startPuchaseFlowClick: requestId (" + requestId + ")");
    }

    @Override
    public void onDestroy() {

    }

    //region AmazonInAppPurchaseHandler callbacks

    @Override
    public void showMessage(String msg) {
        // The message text is ignored; every message is reported as a failed purchase.
        if (callbacks != null)
            callbacks.inAppFailedToPurchase(this);
    }

    @Override
    public void setAdsFreeVersion() {
        if (callbacks != null)
            callbacks.inAppSuccessfullyPurchased(this);
    }


    //endregion
}
