/*
 * Drives the splash screen under Robolectric's paused main looper, moving virtual time in steps to
 * check that the main screen starts only after the three-second delay and that the splash then
 * finishes. A second splash is stopped and restarted to check that the start waits while it is
 * stopped. The intent captured from the first splash then opens MainActivity, which must show its
 * content and have a localization model.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the launcher's splash opens the main screen three seconds later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        // @Before runs this ahead of every test method, so whatever TestState.reset restores is in
        // place each time.
        TestState.reset();
    }

    // Left during the splash, nothing opens until the user comes back.
    @Test
    public void splashOpensMainActivityAfterThreeSeconds() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // A false return means the splash does not consume Back, so the key falls through to
        // default handling.
        assertFalse(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 2900 ms is just under the delay, so no start may have been recorded yet.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // The extra 200 ms brings the total to 3100 ms, past the three-second mark.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // setup followed by stop gives a splash that has been left before its timer fires.
        splash = Robolectric.buildActivity(SplashScreen.class).setup().stop();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());

        // Reuses the intent recorded from the first splash, so the main screen opens as the splash
        // would open it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.main_content));
        assertTrue(QuavaLiaApplication.getSharedApplication().getLocalizationModel() != null);
    }
}
