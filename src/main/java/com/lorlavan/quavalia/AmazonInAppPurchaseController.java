package com.lorlavan.quavalia;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Turns the Amazon Appstore's purchase responses into handler calls: the remove-ads item bought,
 * or held in the purchase updates, unlocks the ad-free version; any other purchase status is
 * reported as a message, while a failed purchase-updates query changes nothing.
 */
public class AmazonInAppPurchaseController implements PurchasingListener {
    public static String kIdForRemoveAds;

    private final AmazonInAppPurchaseHandler handler;

    public AmazonInAppPurchaseController(AmazonInAppPurchaseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL && isRemoveAds(response.getReceipt())) {
            handler.setAdsFreeVersion();
        } else {
            handler.showMessage("Purchase " + response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            if (isRemoveAds(receipt)) {
                handler.setAdsFreeVersion();
                return;
            }
        }
    }

    private boolean isRemoveAds(Receipt receipt) {
        return receipt != null && !receipt.isCanceled() && receipt.getSku().equals(kIdForRemoveAds);
    }
}
