/*
 * Callbacks for showing a message and switching to the ad-free version.
 */
package com.lorlavan.quavalia;

public interface AmazonInAppPurchaseHandler {
    public void showMessage(String msg);

    public void setAdsFreeVersion();
}
