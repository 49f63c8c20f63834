/*
 * Robolectric tests that drive the helper classes through their public calls, several of them
 * through a real MainActivity built by main(). TestState.reset() runs before each test. System
 * effects are read back from Robolectric shadows: started services and activities, notifications,
 * speech recognizers and dialogs. Listener callbacks are appended to calls and compared as one
 * ordered list at the end.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CMSnackbar;
import com.lorlavan.quavalia.Localization.LocalizationModel;
import com.lorlavan.quavalia.ad_model.AdModelUtility;
import com.lorlavan.quavalia.bottom_slide_view_controller.BottomSlidingView;
import com.quavalia.ringhandling.RingOnIncomingCall;
import com.quavalia.ringhandling.RingOnIncomingCallListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Job 19: the helper classes' public calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects callback names or slide states in arrival order; comparing the whole list checks
     * both order and count.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    private MainActivity main() {
        // setup() runs the activity through create, start and resume, so onCreate has opened the
        // preference store before any Utility call in a test.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test // CMSnackbar: message centred, up to 3 lines
    public void snackbarTextCentredThreeLines() {
        TextView tv = CMSnackbar.make(main().findViewById(R.id.main_content), "hi", 0).getView().findViewById(R.id.snackbar_text);
        // Masking with HORIZONTAL_GRAVITY_MASK ignores any vertical gravity bits set alongside the
        // centring.
        assertEquals(Gravity.CENTER_HORIZONTAL, tv.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.TEXT_ALIGNMENT_GRAVITY, tv.getTextAlignment());
        assertEquals(3, tv.getMaxLines());
    }

    @Test // StateButton: a click toggles and tells the listener, setSelected does not
    public void stateButtonClickTogglesSetSelectedSilent() {
        MainActivity main = main();
        Button b = main.findViewById(R.id.enable_disable_button);
        // The first click selects the button, so the stored flag turns true, the service start is
        // recorded and the on icon shows.
        b.performClick();
        assertTrue(Utility.isServiceStarted());
        assertEquals(RecognizerMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.widget_icon_on, shadowOf(b.getBackground()).getCreatedFromResId());
        // Changing the stored flag and calling upDateUI deselects the button without the listener,
        // so no service stop is recorded while the icon turns off.
        Utility.setServiceStarted(false);
        main.upDateUI();
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(R.drawable.widget_icon_off, shadowOf(b.getBackground()).getCreatedFromResId());
        // Clicking again toggles from that deselected state back to on.
        b.performClick();
        assertTrue(Utility.isServiceStarted());
    }

    @Test // RingOnIncomingCall: OFFHOOK -> callStart, IDLE -> callEnded, SMS ignored
    public void incomingCallStates() {
        RingOnIncomingCall r = new RingOnIncomingCall();
        r.listener = (RingOnIncomingCallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RingOnIncomingCallListener.class}, (p, m, a) -> calls.add(m.getName()));
        IntentFilter f = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The SMS action is registered too, so the receiver really gets those broadcasts, and the
        // expected list shows they add nothing.
        f.addAction("android.provider.Telephony.SMS_RECEIVED");
        app.registerReceiver(r, f);
        // OFFHOOK, RINGING and IDLE are set in turn; RINGING produces no callback, so exactly two
        // names are expected.
        int[] states = {TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE};
        for (int state : states) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            // Delivers both broadcasts before the next call state is set, so each one sees the
            // state just set.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("callStart", "callEnded"), calls);
    }

    @Test // ActivityProgressHandling: show, show again replaces the text, hide
    public void progressShowReplaceHide() {
        ActivityProgressHandling p = new ActivityProgressHandling(main());
        // hide before any show is expected not to throw.
        p.hide();
        p.show("one");
        Dialog d = ShadowDialog.getLatestDialog();
        p.show("two");
        // The second show reuses the first dialog and swaps its text rather than opening another.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals("two", ((TextView) d.findViewById(R.id.textViewProgress)).getText().toString());
        assertTrue(d.isShowing());
        p.hide();
        assertFalse(d.isShowing());
    }

    @Test // AdModelUtility: stored counter; true at 0 and every 6th, then reset
    public void adCounterEverySixth() throws Exception {
        AdModelUtility ads = AdModelUtility.getInstance(app);
        // A fresh counter of 0 gives true.
        assertTrue(ads.canShowOnLaunchCBInterstitialAd());
        for (int i = 1; i < 6; i++) {
            // Increments take the counter to 1 through 5, each giving false.
            ads.increaseInterstitialCounter();
            assertFalse(ads.canShowOnLaunchCBInterstitialAd());
        }
        TestState.reset();
        ads = AdModelUtility.getInstance(app);
        // After TestState.reset and a new getInstance, the counter still reads 5, so the count
        // outlives the reset.
        assertEquals(5, ads.getInterstitialCounter());
        ads.increaseInterstitialCounter();
        // The sixth increment makes the ad showable and sets the counter back to 0.
        assertTrue(ads.canShowOnLaunchCBInterstitialAd());
        assertEquals(0, ads.getInterstitialCounter());
    }

    @Test // RecognizerModel: one start while listening, stop/cancel end it, destroy; word matching
    public void recognizerStartStopCancelAndMatching() {
        RecognizerModel m = RecognizerModel.getSharedRecognizer(app, null);
        ShadowSpeechRecognizer s = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        m.startListening();
        Intent first = s.getLastRecognizerIntent();
        m.startListening();
        // A second startListening while still listening sends no new intent, so the last intent is
        // the same object.
        assertSame(first, s.getLastRecognizerIntent());
        m.stopListening();
        m.startListening();
        // After stopListening a new start sends a fresh intent, and the same holds after cancel
        // below.
        Intent second = s.getLastRecognizerIntent();
        assertNotSame(first, second);
        m.cancel();
        m.startListening();
        assertNotSame(second, s.getLastRecognizerIntent());
        m.destroy();
        assertTrue(s.isDestroyed());
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("FIND", "go")));
        // The Bundle form reads the RESULTS_RECOGNITION list; "FIND" matches "find", so case does
        // not matter.
        assertTrue(m.checkForDetectWord("find", b));
        // Of "x" and "let's go now", the phrase gives a match for "go", while neither "Find me"
        // nor "found" matches "find" below.
        assertTrue(m.checkForDetectWord("go", new ArrayList<>(Arrays.asList("x", "let's go now"))));
        assertFalse(m.checkForDetectWord("find", new ArrayList<>(Arrays.asList("Find me", "found"))));
    }

    @Test // LocalizationModel: stored code read back and applied; unknown code -> system language
    public void localeCodes() {
        LocalizationModel m = new LocalizationModel(app);
        m.setSelectedLocale(LocalizationModel.LOCALE_FRENCH);
        // A new LocalizationModel reads the same code back, so the choice is stored, not held in
        // the instance.
        assertEquals("fr", new LocalizationModel(app).getSelectedLocale());
        m.setAppLocaleToSelected();
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        m.setSelectedLocale("xx");
        // An unknown code such as "xx" makes getSelectedLocale report the default system language.
        assertEquals(Locale.getDefault().getLanguage(), m.getSelectedLocale());
    }

    @Test // RingtoneSettingHandling: alert mode from the stored choices, full volume then back, volume percent
    public void ringtoneSettingModeAndVolume() {
        MainActivity main = main();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ViewGroup v = (ViewGroup) LayoutInflater.from(main).inflate(R.layout.volumelayout, null);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
        p.edit().putBoolean("sound_checkbox_preference", false).commit();
        // Writing the default-preference checkboxes and building a new RingtoneSettingHandling
        // recomputes the stored mode: sound off gives 34, sound on with vibration off gives 17,
        // and both on gives 51.
        new RingtoneSettingHandling(v, am, main);
        assertEquals(34, Utility.getTheAlertModeChoice());
        p.edit().putBoolean("sound_checkbox_preference", true).putBoolean("vibration_checkbox_preference", false).commit();
        new RingtoneSettingHandling(v, am, main);
        assertEquals(17, Utility.getTheAlertModeChoice());
        p.edit().putBoolean("vibration_checkbox_preference", true).commit();
        // The music volume is set to 5 first, so the restore after full volume has a known target.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        RingtoneSettingHandling h = new RingtoneSettingHandling(v, am, main);
        assertEquals(51, Utility.getTheAlertModeChoice());
        // true raises the music stream to its maximum of 15; false puts back the 5 it had.
        h.reqireFullVol(true);
        assertEquals(15, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        h.reqireFullVol(false);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar bar = v.findViewById(R.id.seekbarVolume);
        bar.setOnSeekBarChangeListener(h);
        // Progress 9 out of the maximum 15 reads as 9 / 15 * 100 = 60, shown as "60%".
        bar.setProgress(9);
        assertEquals(15, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals("60%", ((TextView) v.findViewById(R.id.volumetext)).getText().toString());
        h.reqireFullVol(false);
        // The restore now returns 9, so moving the bar also changed the volume to restore.
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test // ButtonAction: clears notification 1001 and opens MainActivity
    public void buttonActionClearsAndOpensMain() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1001, new Notification());
        // A second id is posted so the test can show that only notification 1001 is cleared.
        nm.notify(10003, new Notification());
        new ButtonAction(null).onReceive(app, new Intent("tap"));
        assertNull(shadowOf(nm).getNotification(1001));
        assertNotNull(shadowOf(nm).getNotification(10003));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent that opens MainActivity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test // BottomSlidingView: the settings title slides the panel up and down, listener told
    public void settingsPanelSlidesUpAndDown() throws Exception {
        MainActivity main = main();
        // settingsPanel is private, so reflection reads it to attach a listener and query its
        // state.
        Field f = MainActivity.class.getDeclaredField("settingsPanel");
        f.setAccessible(true);
        BottomSlidingView panel = (BottomSlidingView) f.get(main);
        panel.setListener((view, state) -> calls.add(state));
        View title = main.findViewById(R.id.settings_title);
        title.performClick();
        // Advancing the main looper 300 ms lets posted slide work run before the state is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(BottomSlidingView.SLIDEUP, panel.getSlideState());
        title.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(BottomSlidingView.SLIDEDOWN, panel.getSlideState());
        // One callback per slide, up then down, and no others.
        assertEquals(Arrays.asList(BottomSlidingView.SLIDEUP, BottomSlidingView.SLIDEDOWN), calls);
    }
}
