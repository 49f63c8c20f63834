/*
 * Runs RecognizerMonitoringService under Robolectric with faked audio, camera flash, media,
 * vibration and speech, checking when it listens, how it retries, when it stops itself and how an
 * alert starts and stops. setUp fixes the shared conditions: music volume 9, flash enabled and
 * supported with torch mode, media info for the selected tone, and a created but not yet started
 * service. Listening is entered by a start command followed by a screen-off broadcast; the latest
 * shadow recognizer then gets results or errors, and the main looper is idled in measured steps to
 * observe the 2 s retry. An alert opens LockActivity, and assertStopped checks that every effect
 * of the alert has been undone.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecognizerMonitoringServiceTest {
    /**
     * Set in setUp and used by the helpers.
     */
    Application app;
    AudioManager audio;
    Camera.Parameters flash;
    ServiceController<RecognizerMonitoringService> service;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 9 is the baseline volume that assertStopped expects to be restored after an alert.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        Utility.initializeSharedPreference(app);
        Utility.setFlashChoice(true);
        // Reports a camera flash so the flash path is taken.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flash = Camera.open().getParameters();
        // flash is the parameters object of the opened camera; torch is the mode the blinking test
        // waits for.
        shadowOf(flash).setSupportedFlashModes("torch", "off");
        // Registers the selected tone with a 5000 ms duration and no preparation delay so the
        // shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(Utility.getTheSongSelected())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Created only; each test issues its own start command.
        service = Robolectric.buildService(RecognizerMonitoringService.class).create();
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling lets the registered receivers handle the broadcast before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    void hear(String... words) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        recognizer().triggerOnResults(b);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Error 0 means a result that is not the key word instead of an error. Nothing may have been
     * issued at 1900 ms; the return value is whether a new listen request appeared by 2100 ms, so
     * true means a retry fell between 1.9 s and 2.1 s.
     */
    boolean retries(int error) {
        Intent last = recognizer().getLastRecognizerIntent();
        if (error == 0) hear("hello there"); else recognizer().triggerOnError(error);
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertSame(last, recognizer().getLastRecognizerIntent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return last != recognizer().getLastRecognizerIntent();
    }

    SoundMeter meter() {
        return SoundMeter.getSharedInstance(app);
    }

    ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Reads SoundMeter's private flashHandling from the shared meter by reflection, since the test
     * needs its camera and thread.
     */
    FlashHandling flash() throws Exception {
        Field f = SoundMeter.class.getDeclaredField("flashHandling");
        f.setAccessible(true);
        return (FlashHandling) f.get(meter());
    }

    /**
     * Both a start command and a screen-off broadcast are needed before the service listens.
     */
    void listen() {
        service.startCommand(0, 1);
        send(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Relies on "Find" matching the stored key word; the alert must start LockActivity, whose
     * controller is returned after setup.
     */
    ActivityController<LockActivity> alert() {
        listen();
        hear("Find");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, lock).setup();
    }

    void assertStopped(ActivityController<LockActivity> lock) {
        assertTrue(lock.get().isFinishing());
        // The lock screen is torn down before the checks, so teardown work has run when the
        // player, vibrator, wake lock and volume are read.
        lock.pause().stop().destroy();
        assertNull(meter().mediaPlayerInstance);
        assertTrue(vibrator().isCancelled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Volume back at the baseline of 9 set in setUp.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // Job 5: a start command runs once (the pause action stops the sound once); foreground notification (tap opens
    // MainActivity); listens only with the screen off, retries 2 s after a miss; a retry queued before the screen
    // turns on or the service stops never listens.
    @Test
    public void monitoringListensWhileScreenOff() {
        // Counting ACTION_FINISH broadcasts checks that this single start command is handled once.
        service.withIntent(new Intent(SoundMeter.KEY_REMOVE_NOTIFICATION)).startCommand(0, 1);
        int finishes = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (LockActivity.ACTION_FINISH.equals(i.getAction())) finishes++;
        assertEquals(1, finishes);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // Applying the RemoteViews inflates the notification layout so its text can be read and
        // its view clicked.
        View v = n.contentView.apply(app, null);
        assertEquals(app.getString(R.string.notification_message), ((TextView) v.findViewById(R.id.text)).getText().toString());
        v.findViewById(R.id.notification_sound_detectionId).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Started but the screen is still on, so no listening yet.
        assertNull(recognizer().getLastRecognizerIntent());

        send(Intent.ACTION_SCREEN_OFF);
        assertNotNull(recognizer().getLastRecognizerIntent());
        // A miss that is not the key word retries after about 2 s.
        assertTrue(retries(0));

        hear("hello there");
        // A miss queues a retry; the screen turns on before it runs, and 2.5 s later the
        // recognizer is destroyed.
        send(Intent.ACTION_SCREEN_ON);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(recognizer().isDestroyed());
        send(Intent.ACTION_SCREEN_OFF);
        // Screen off again yields a newer recognizer, which is not destroyed and is listening.
        assertFalse(recognizer().isDestroyed());
        assertNotNull(recognizer().getLastRecognizerIntent());

        hear("hello there");
        // The same case with a service stop instead of screen on.
        service.destroy();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(recognizer().isDestroyed());
    }

    // Job 5: without a network, at start or when the screen goes off, the service stops itself and records it stopped.
    @Test
    public void noNetworkStopsService() {
        Utility.setServiceStarted(true);
        service.startCommand(0, 1);
        // A null active network means offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(Utility.isServiceStarted());
        service.destroy();

        Utility.setServiceStarted(true);
        // A service started while offline stops itself straight away and clears the started flag.
        service = Robolectric.buildService(RecognizerMonitoringService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(Utility.isServiceStarted());
    }

    // Rule: only errors 6 and 7 retry listening.
    @Test
    public void retryOnlyOnErrors6And7() {
        service.startCommand(0, 1);
        send(Intent.ACTION_SCREEN_OFF);
        // In SpeechRecognizer, 6 is ERROR_SPEECH_TIMEOUT and 7 is ERROR_NO_MATCH; both must retry.
        assertTrue(retries(6));
        assertTrue(retries(7));
        // 2 is ERROR_NETWORK, which must not retry.
        assertFalse(retries(2));
    }

    // Rule: the key word matches ignoring case or as part of a result.
    @Test
    public void keyWordMatchesIgnoringCaseOrAsPart() {
        Utility.setKeyForPhoneFind("Phone");
        listen();
        hear("pHONE");
        assertTrue(meter().isRingPlaying);
        // Stops the ring so the next hearing starts from silence.
        meter().pauseSong();
        hear("where is my Phone");
        assertTrue(meter().isRingPlaying);
        meter().pauseSong();
    }

    // Job 6: the alert rings (at full volume until one is chosen), vibrates, flashes, wakes, shows the playing
    // notification; its tap stops it all.
    @Test
    public void alertRingsAndNotificationTapStopsIt() throws Exception {
        ActivityController<LockActivity> lock = alert();
        assertTrue(meter().mediaPlayerInstance.isPlaying());
        assertTrue(meter().mediaPlayerInstance.isLooping());
        // 15 is the music stream maximum reported by the shadow audio manager.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrator().isVibrating());
        FlashHandling blinking = flash();
        Camera cam = blinking.camera;
        // Blinking runs on its own thread, so the test polls real time, up to 150 times 20 ms, or
        // 3 s, for the camera to be previewing in torch mode.
        for (int i = 0; i < 150 && !(shadowOf(cam).isPreviewing() && "torch".equals(flash.getFlashMode())); i++) Thread.sleep(20);
        assertTrue(shadowOf(cam).isPreviewing() && "torch".equals(flash.getFlashMode()));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 10013 is the id under which the playing notification is posted.
        Notification playing = shadowOf(nm).getNotification(10013);
        playing.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(10013));
        assertTrue(shadowOf(cam).isReleased());
        // The blinking thread must have ended, not just the torch turned off.
        assertFalse(blinking.threadBlinking.isAlive());
        assertStopped(lock);
    }

    // Job 6 with a tone that cannot be read: nothing plays, the rest of the alert runs and Back stops it.
    @Test
    public void unreadableToneStillAlerts() {
        // Makes loading the selected tone throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(Utility.getTheSongSelected())), new IOException("gone"));
        ActivityController<LockActivity> lock = alert();
        // The player exists but never starts.
        assertFalse(meter().mediaPlayerInstance.isPlaying());
        assertTrue(vibrator().isVibrating());
        // A true return means the lock screen consumes Back.
        assertTrue(lock.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertStopped(lock);
    }

    // Job 7: the lock button (down, up) and Back each stop the alert and restore the phone volume.
    @Test
    public void lockButtonAndBackStopAlert() {
        ActivityController<LockActivity> lock = alert();
        View button = lock.get().findViewById(R.id.lock_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The ring stops on the down event already; the up event then finishes the lock screen.
        assertFalse(meter().isRingPlaying);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertStopped(lock);

        lock = alert();
        assertTrue(lock.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertStopped(lock);
    }
}
