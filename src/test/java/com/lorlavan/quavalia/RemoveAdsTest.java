/*
 * Tests the remove-ads purchase flow: from the main screen's action list it must end unpaid with a
 * notice when the app was not installed by the Amazon store, and reach the Amazon purchase path
 * when it was. The Amazon controller is then driven directly with built purchase and update
 * responses, and a recording handler checks which of them switch to the ad-free version and which
 * show a message. Helpers build receipts, responses and user data with the Amazon builders, and a
 * reflection helper reaches the private controller.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.*;
import com.amazon.device.iap.model.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        TestState.reset();
        // The SKU is a static field, so it is cleared before each test; a null value shows that no
        // Amazon purchase was set up.
        AmazonInAppPurchaseController.kIdForRemoveAds = null;
        Utility.initializeSharedPreference(app);
        Utility.setHelpStatus(false);
    }

    /**
     * getDeclaredField only looks at fields declared on the object's runtime class, not on its
     * superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static MainActivity mainWithRemoveAdsClicked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 of the action list is the remove-ads entry.
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * A cancel date is set only when canceled is true; otherwise it is null.
     */
    private static Receipt receipt(String sku, boolean canceled) {
        return new ReceiptBuilder().setReceiptId("r").setSku(sku).setProductType(ProductType.ENTITLED)
                .setPurchaseDate(new Date()).setCancelDate(canceled ? new Date() : null).build();
    }

    private static PurchaseResponse purchase(PurchaseResponse.RequestStatus s, Receipt r) {
        return new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(s).setReceipt(r)
                .setUserData(new UserDataBuilder().setUserId("u").setMarketplace("US").build()).build();
    }

    private static PurchaseUpdatesResponse updates(PurchaseUpdatesResponse.RequestStatus s, Receipt... r) {
        return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId()).setRequestStatus(s)
                .setUserData(new UserDataBuilder().setUserId("u").setMarketplace("US").build())
                .setReceipts(Arrays.asList(r)).build();
    }

    // Job 18: remove ads from the main screen ends unpaid through Google (user told), goes to Amazon when it installed the app.
    @Test public void removeAdsFromMainScreen() throws Exception {
        mainWithRemoveAdsClicked();
        // Without the Amazon installer the Google path is tried, which shows the not-available
        // toast and a dialog asking for Google Play Service.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.in_app_not_available_msg)));
        assertEquals("Application require Google Play Service",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.purchase_success)));
        assertNull(AmazonInAppPurchaseController.kIdForRemoveAds);

        // Recording this installer package is what routes the next click to Amazon.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        MainActivity main = mainWithRemoveAdsClicked();
        assertEquals(app.getString(R.string.remove_ads_sku), AmazonInAppPurchaseController.kIdForRemoveAds);
        // Reaches the controller through the activity's inAppModel, then feeds it a failed
        // purchase, which must show the failed toast.
        PurchasingListener controller = (PurchasingListener) field(field(main, "inAppModel"), "controller");
        controller.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.FAILED, null));
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    // Job 18: each Amazon purchase status reaches the right handler call.
    @Test public void amazonControllerBranches() {
        final StringBuilder calls = new StringBuilder();
        // Records 'm' for each message shown and 'A' for each switch to the ad-free version.
        AmazonInAppPurchaseController c = new AmazonInAppPurchaseController(new AmazonInAppPurchaseHandler() {
            public void showMessage(String msg) { calls.append('m'); }
            public void setAdsFreeVersion() { calls.append('A'); }
        });
        // Set directly because the constructor path that normally sets the SKU is not used here.
        AmazonInAppPurchaseController.kIdForRemoveAds = "remove_ads";
        c.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt("remove_ads", false)));
        c.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt("other", false)));
        c.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt("remove_ads", true)));
        c.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.FAILED, null));
        c.onPurchaseResponse(purchase(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null));
        c.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.FAILED));
        c.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipt("other", false)));
        c.onPurchaseUpdatesResponse(updates(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                receipt("remove_ads", true), receipt("remove_ads", false), receipt("remove_ads", false)));
        // Across the eight calls there must be exactly two ad-free switches and four messages, in
        // the order A, four messages, A.
        assertEquals("AmmmmA", calls.toString());
    }
}
