/*
 * Receives the outcome of a purchase, and each method passes the model that produced it.
 */
package com.lorlavan.quavalia.in_app_model;

public interface InAppCallbacks {
    public void inAppSuccessfullyPurchased(IInAppModel inAppModel);

    public void inAppFailedToPurchase(IInAppModel inAppModel);

    public void inAppIsAlredyOwned(IInAppModel inAppModel);
}
