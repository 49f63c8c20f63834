/*
 * Exercises MainActivity end to end through Robolectric: each test reaches the screen through the
 * splash, drives clicks, speech results and dialogs, and checks views, stored settings and the
 * services recorded by the shadow application. Helpers share state through the screen controller,
 * which open replaces on each call, and through Utility's stored settings, which helpDone writes
 * before a launch to skip the first-run help. Speech is faked by firing results or errors on the
 * latest shadow SpeechRecognizer, and the main looper is idled after each step so posted work runs
 * before the asserts.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shadow queues service intents; getNextStartedService and getNextStoppedService each take
     * the oldest entry and return null when the queue is empty.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /**
     * Controller of the most recently opened MainActivity; open overwrites it, so a test that
     * still needs an older screen must copy it first.
     */
    private ActivityController<MainActivity> screen;

    private MainActivity open(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs tasks that the activity posted during setup, so views reflect them before the test
        // reads them.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private MainActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three seconds of virtual time lets the splash's delayed start run, so its started intent
        // can be handed to open.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Writes settings before a launch: the help status set to false and auto-start set as given,
     * after initializeSharedPreference is called with the application.
     */
    private void helpDone(boolean autoStart) {
        Utility.initializeSharedPreference(RuntimeEnvironment.getApplication());
        Utility.setHelpStatus(false);
        Utility.setAutoStart(RuntimeEnvironment.getApplication(), autoStart);
    }

    private void assertServiceIs(Intent service) {
        assertEquals(RecognizerMonitoringService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * Returns the most recently created recognizer, the one the click is expected to have started
     * listening on.
     */
    private SpeechRecognizer clickStart(MainActivity a) {
        a.findViewById(R.id.startButton).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    /**
     * Sends a single candidate word as recognition results and returns the newest dialog, which
     * the callers treat as the confirm dialog.
     */
    private Dialog hear(SpeechRecognizer r, String word) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(word)));
        shadowOf(r).triggerOnResults(b);
        return ShadowDialog.getLatestDialog();
    }

    // Job 2: first run shows the help with its first caption; start, also after a rotation, hides it for good and listens.
    @Test
    public void firstRunHelpStartButtonEndsHelpAndListens() {
        MainActivity a = launch();
        // On a first run the help pager is shown and its caption is the first entry of help_text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutPager).getVisibility());
        assertEquals(a.getResources().getStringArray(R.array.help_text)[0],
                ((TextView) a.findViewById(R.id.textviewhelpText)).getText().toString());
        // recreate stands in for a rotation; the looper is idled again because the new instance
        // posts its own setup work.
        a = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        // A recorded recognizer intent proves the start click began listening on the recreated
        // screen.
        assertNotNull(shadowOf(clickStart(a)).getLastRecognizerIntent());
        assertEquals(View.GONE, a.findViewById(R.id.layoutPager).getVisibility());
        // A fresh launch keeps the help hidden, so the start click stored that the help is done.
        assertEquals(View.GONE, launch().findViewById(R.id.layoutPager).getVisibility());
    }

    // Job 3: nothing heard offers retry, which listens again; a heard word opens the confirm dialog; No listens again;
    // Yes stores it, shows it in settings, starts the service, shows the control.
    @Test
    public void findWordSetupNoListensAgainYesStartsService() {
        MainActivity a = launch();
        Button control = a.findViewById(R.id.enable_disable_button);
        // Not visible, which allows either hidden state, before a key word exists.
        assertNotEquals(View.VISIBLE, control.getVisibility());
        SpeechRecognizer r = clickStart(a);
        // Kept so assertNotSame can prove that a later step issued a new listen request rather
        // than leaving the old one.
        Intent listening = shadowOf(r).getLastRecognizerIntent();
        // ERROR_NO_MATCH is the nothing-heard case that should bring up the retry dialog.
        shadowOf(r).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        retry.findViewById(R.id.buttonRetry).performClick();
        assertNotSame(listening, shadowOf(r).getLastRecognizerIntent());
        listening = shadowOf(r).getLastRecognizerIntent();
        Dialog d = hear(r, "banana");
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.textViewConfirmMessage)).getText().toString().contains("\"banana\""));
        d.findViewById(R.id.buttonNo).performClick();
        assertNotSame(listening, shadowOf(r).getLastRecognizerIntent());
        // Null means the No path queued no service start.
        assertNull(app.getNextStartedService());
        // A second hearing opens a new confirm dialog; this time Yes is pressed.
        hear(r, "banana").findViewById(R.id.buttonYes).performClick();
        assertEquals("banana", Utility.getKeyForPhoneFind());
        // Lets the posted settings update land before the find word text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("banana", ((TextView) a.findViewById(R.id.findword)).getText().toString());
        assertServiceIs(app.getNextStartedService());
        assertEquals(View.VISIBLE, control.getVisibility());
        // White text marks the running state; the next test checks black for stopped.
        assertEquals(Color.WHITE, control.getCurrentTextColor());
    }

    // Job 4: auto start after setup starts monitoring; the control stops and restarts it and shows the state.
    @Test
    public void enableDisableControlStopsAndRestartsService() {
        // With auto-start off the launch must queue no service start.
        helpDone(false);
        launch();
        assertNull(app.getNextStartedService());
        // The same settings with auto-start on; the second launch should start monitoring by
        // itself.
        helpDone(true);
        Button control = launch().findViewById(R.id.enable_disable_button);
        assertServiceIs(app.getNextStartedService());
        assertEquals(Color.WHITE, control.getCurrentTextColor());
        control.performClick();
        // Stopping is read from the separate stopped-service queue; the stored flag and a black
        // text colour must follow.
        assertServiceIs(app.getNextStoppedService());
        assertFalse(Utility.isServiceStarted());
        assertEquals(Color.BLACK, control.getCurrentTextColor());
        control.performClick();
        assertServiceIs(app.getNextStartedService());
        assertTrue(Utility.isServiceStarted());
        assertEquals(Color.WHITE, control.getCurrentTextColor());
    }

    /**
     * Clicks position 0 of the action list, which opens the language dialog, then clicks the given
     * row of the dialog's own list and returns the dialog still open so the caller picks Cancel or
     * Select; row 1 is expected to be "es".
     */
    private AlertDialog pickLanguage(MainActivity a, int row) {
        ListView actions = a.findViewById(R.id.listView);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.listView)).getChildAt(row).performClick();
        return d;
    }

    // Job 16: the language dialog's Cancel keeps the stored locale; Select stores, applies it and reloads the screen in it.
    @Test
    public void languageDialogSelectStoresLocaleCancelDoesNot() {
        helpDone(false);
        MainActivity a = launch();
        String before = QuavaLiaApplication.getSharedApplication().getLocalizationModel().getSelectedLocale();
        // The negative button is Cancel; the selected locale must be the one read before.
        pickLanguage(a, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, QuavaLiaApplication.getSharedApplication().getLocalizationModel().getSelectedLocale());
        assertFalse(a.isFinishing());
        // The positive button is Select; it should store "es", apply it to the application
        // resources and finish the screen.
        pickLanguage(a, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("es", QuavaLiaApplication.getSharedApplication().getLocalizationModel().getSelectedLocale());
        assertEquals("es", a.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
        assertTrue(a.isFinishing());
        // open replaces screen, so the old controller is kept to tear the finished screen down
        // afterwards.
        ActivityController<MainActivity> old = screen;
        MainActivity reloaded = open(shadowOf(a).getNextStartedActivity());
        // "Ajustes" is the Spanish settings title, proving the reloaded screen is built in the new
        // locale.
        assertEquals("Ajustes", ((TextView) reloaded.findViewById(R.id.settings_title)).getText().toString());
        // Destroying the old screen after the new one exists must leave MainActivity.instance
        // pointing at the new one.
        old.pause().stop().destroy();
        assertSame(reloaded, MainActivity.instance);
    }

    // Job 17: Back slides an open settings panel down first, then asks, again after a No; No stays, Yes finishes.
    @Test
    public void backSlidesPanelDownThenQuitDialogNoStaysYesFinishes() {
        helpDone(false);
        MainActivity a = launch();
        View panel = a.findViewById(R.id.settings_panel);
        // The title click slides the panel up; one second lets the slide finish, and a bottom
        // margin of 0 means fully open.
        a.findViewById(R.id.settings_title).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin);
        a.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first Back only closes the panel, so no dialog may have appeared yet.
        assertNull(ShadowDialog.getLatestDialog());
        // A negative bottom margin means the panel has slid below the screen edge.
        assertTrue(((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin < 0);
        a.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.buttonNo).performClick();
        // No dismisses the dialog and keeps the activity running.
        assertFalse(quit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        // After a No, a further Back must show the quit dialog again.
        assertEquals(View.VISIBLE, quit.getWindow().getDecorView().getVisibility());
        quit.findViewById(R.id.buttonYes).performClick();
        assertTrue(a.isFinishing());
    }
}
