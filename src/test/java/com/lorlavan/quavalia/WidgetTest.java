/*
 * Robolectric tests of the home-screen widget: a MyWidgetProvider widget is created in the shadow
 * AppWidgetManager, and its icon is read back as a drawable resource id. Taps on its view are
 * played through the main looper. Started and stopped services are read from the application's
 * shadow and checked against Utility's started flag. The Host shadow routes updates addressed by
 * component name to the widget ids, so an update the service sends reaches the same view the test
 * inspects.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Sends the views to every id getAppWidgetIds finds for the provider, which includes the
         * widget the test created.
         */
        @Implementation protected void updateAppWidget(ComponentName c, RemoteViews v) { updateAppWidget(getAppWidgetIds(c), v); }
    }

    private ShadowAppWidgetManager widgets;
    private ShadowApplication app;
    /**
     * Set by each test from createWidget; icon and tap read it, so a widget must be created before
     * either is called.
     */
    private int id;

    @Before public void setUp() throws Exception {
        TestState.reset();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        app = shadowOf(RuntimeEnvironment.getApplication());
        Utility.initializeSharedPreference(RuntimeEnvironment.getApplication());
    }

    private int icon() {
        // The widget's root view is taken to be the ImageView, and its drawable's source resource
        // id is compared with R.drawable values.
        return shadowOf(((ImageView) widgets.getViewFor(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap() {
        widgets.getViewFor(id).performClick();
        // Runs queued main-thread work so the tap's effects on services and the icon land before
        // the assertions.
        ShadowLooper.idleMainLooper();
    }

    private static boolean isService(Intent i) {
        // Checks for null first, because getNextStartedService and getNextStoppedService return
        // null when nothing is recorded.
        return i != null && i.getComponent().getClassName().equals(RecognizerMonitoringService.class.getName());
    }

    // Job 8: a new widget shows off; a tap turns on and starts the service, a second tap turns off and stops it.
    @Test public void tapsStartAndStopMonitoring() {
        id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        assertEquals(R.drawable.widget_icon_off, icon());
        tap();
        assertEquals(R.drawable.widget_icon_on, icon());
        assertTrue(isService(app.getNextStartedService()) && Utility.isServiceStarted());
        tap();
        assertEquals(R.drawable.widget_icon_off, icon());
        assertTrue(isService(app.getNextStoppedService()) && !Utility.isServiceStarted());
    }

    // Job 8 status branches: 3 (enabled while running), the first tap then stops it (2), and the service's own update.
    @Test public void statusBranchesAndServiceUpdates() {
        // Marks the service as running before the widget exists, so its first update shows the on
        // icon and stops nothing.
        Utility.setServiceStarted(true);
        id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        assertEquals(R.drawable.widget_icon_on, icon());
        assertNull(app.getNextStoppedService());
        tap();
        assertEquals(R.drawable.widget_icon_off, icon());
        assertNull(app.getNextStartedService());
        assertTrue(isService(app.getNextStoppedService()) && !Utility.isServiceStarted());
        Utility.setServiceStarted(true);
        // Creating and starting the service updates the widget by itself, turning the icon on
        // without a tap.
        Robolectric.buildService(RecognizerMonitoringService.class).create().startCommand(0, 1);
        assertEquals(R.drawable.widget_icon_on, icon());
        assertNull(app.getNextStoppedService());
        // Afterwards the started flag holds and isFromServiceToProvider is false.
        assertTrue(Utility.isServiceStarted() && !Utility.isFromServiceToProvider);
    }
}
