/*
 * Runs the alert that fires when a sound is detected. It loops the chosen song on the music
 * stream, vibrates in a repeating pattern, blinks the flash, wakes the screen and posts a
 * persistent notification; pauseSong undoes each of these. One shared instance is created lazily.
 * getInstance(Context) clears its per-alert flags, while getInstance(Context, service) attaches
 * the monitoring service whose pause notification reactToSound posts. reactToSound starts a new
 * alert only while isRingPlaying, isVibrationOn and isFlashOn are all false.
 */
package com.lorlavan.quavalia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlavan.quavalia.broadcastreceivers.NotificationSoundReceiver;
import com.logger.log.AppLogger;

import java.io.IOException;

public class SoundMeter {
    private static SoundMeter sharedInstance;
    /**
     * Broadcast action sent when the notification is tapped, and received by the receiver
     * registered alongside it.
     */
    public static final String KEY_REMOVE_NOTIFICATION = "com.lorlavan.quavalia.soundMeter.pausesound";
    public boolean isVibrationOn;
    private static final String TAG = NotificationSoundReceiver.class.getSimpleName();
    public boolean isRingPlaying, isFlashOn;
    public static NotificationManager notificationManager;
    /**
     * Fixed notification id, so a new playing notification replaces the old one and pauseSong can
     * cancel it.
     */
    private static int PLAY_NOTIFICAION_ID = 10013;
    private NotificationSoundReceiver notificationSoundReceiver;
    private static SoundMeter sharedSoundMeter = null;
    Context context;
    public AudioManager audioManager;
    Handler mHandler;
    SharedPreferences sharedPreferences;
    MediaPlayer mediaPlayerInstance;
    private RecognizerMonitoringService parentService;

    Vibrator v;
    private FlashHandling flashHandling = null;
    boolean isReadyToDetect = true;
    private boolean isForMeasurement = false;
    /**
     * When true, the song plays even if the sound choice is off, and vibration and flash are
     * skipped.
     */
    private boolean respondByRing = false;
    public boolean isFromSpeech;


    private SoundMeter(Context con) {
        this.context = con;
        this.mHandler = new Handler();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static SoundMeter getSharedInstance(Context context)
    {
        if (sharedSoundMeter == null) {
            sharedSoundMeter = new SoundMeter(context);
        }
        return sharedSoundMeter;
    }

    private boolean hasVibration() {

        return Utility.hasVibration(context);
    }


    public void resetForMeasurement() {
        isForMeasurement = false;
        respondByRing = false;
    }


    public void playSong() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Records the phone's current music volume before Utility.volumeChange sets the app's
        // chosen level.
        Utility.setTheVolChoiceOnPhone(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Uri notification = Uri.parse(Utility.getTheSongSelected());
        // With sound off and respondByRing false, no player is created, nothing plays and
        // isRingPlaying stays false.
        if (Utility.getSoundChoice(context) || respondByRing) {
            if (mediaPlayerInstance == null) {
                AppLogger.d(TAG, "soundOn1" + Utility.getSoundChoice(context));
                mediaPlayerInstance = new MediaPlayer();
            }

        }
        if (!isRingPlaying) {
            // A player that is already playing is left alone, so repeated calls do not restart the
            // song.
            if (mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying()) {
                try {
                    mediaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Utility.volumeChange(context, Utility.getTheVolChoiceApp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed prepare is only logged and nothing plays; the alert still counts as
                // ringing, so stopping it releases the player.
                try {
                    mediaPlayerInstance.setDataSource(context, notification);
                    mediaPlayerInstance.prepare();
                    mediaPlayerInstance.start();
                    mediaPlayerInstance.setLooping(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isRingPlaying = true;
            }
        }

        if (Utility.getVibrationChoice(context) && !respondByRing) {
            startThePhoneVib();

        } else {
            isVibrationOn = false;
        }
        unlockScreen();
        try {
            // Any exception from the flash check or start is swallowed, so the rest of the alert
            // still runs.
            if (FlashHandling.isFlashAvailable(context) && Utility.getFlashChoice(context) && !respondByRing) {
                flashHandling = new FlashHandling();
                flashHandling.startBlinking();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The notification is marked FLAG_NO_CLEAR, so clearing all notifications does not remove it.
     * Tapping it broadcasts KEY_REMOVE_NOTIFICATION to the receiver registered at the end of this
     * method.
     */
    private void displayPlayingNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews sound_detection_notification = new RemoteViews(context.getPackageName(), R.layout.sound_detection_notification_layout);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(Utility.getNotificationIcon())
                .setTicker("Speak to Find")
                .setWhen(System.currentTimeMillis())
                .setColor(Color.BLACK).setAutoCancel(true).setContent(sound_detection_notification);

        Intent pauseSongIntent = new Intent(KEY_REMOVE_NOTIFICATION);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseSongIntent, 0);
        notificationCompatBuilder.setContentIntent(pausePendingIntent);
        Notification songPlayingNotification = notificationCompatBuilder.build();
        songPlayingNotification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(PLAY_NOTIFICAION_ID, songPlayingNotification);

        //Register Receiver with notification
        notificationSoundReceiver = new NotificationSoundReceiver();
        // Registered on the stored context; pauseSong unregisters it and clears the reference.
        context.registerReceiver(notificationSoundReceiver, new IntentFilter(KEY_REMOVE_NOTIFICATION));
    }

    /**
     * Attaches the service but leaves the other flags as they were, unlike the single-argument
     * overload.
     */
    public static SoundMeter getInstance(Context con, RecognizerMonitoringService service) {
        SoundMeter soundMeter = SoundMeter.getSharedInstance(con);
        soundMeter.parentService = service;
        return soundMeter;
    }

    /**
     * Resets the flags so the next reactToSound can start a fresh alert, and detaches any service.
     */
    public static SoundMeter getInstance(Context con) {
        SoundMeter sharedInstance = getSharedInstance(con);
        sharedInstance.isForMeasurement = false;
        sharedInstance.respondByRing = false;
        sharedInstance.maximumAmp = 0;
        sharedInstance.isRingPlaying = false;
        sharedInstance.parentService = null;
        return sharedInstance;
    }

    private float maximumAmp = 0;

    /**
     * Stops every part of the alert: it closes LockActivity by broadcast, cancels the notification
     * and receiver, releases the player, cancels vibration, stops the flash and releases the wake
     * lock.
     */
    public void pauseSong() {
        Intent finishingIntent = new Intent(LockActivity.ACTION_FINISH);
        context.sendBroadcast(finishingIntent);
        AppLogger.d(TAG, "pauseSong " + Thread.getAllStackTraces());
        isRingPlaying = false;
        // notificationManager is static and only set once a notification has been shown, so before
        // that the receiver is not unregistered here.
        if (notificationManager != null) {
            notificationManager.cancel(PLAY_NOTIFICAION_ID);
            if (notificationSoundReceiver != null) {
                try {
                    context.unregisterReceiver(notificationSoundReceiver);
                } catch (Exception e) {
                }
                notificationSoundReceiver = null;
            }
        }
        if (mediaPlayerInstance != null) {
            AppLogger.d(TAG, "outside mediaplayer" + mediaPlayerInstance.isPlaying());
        }
        // A player that exists is released and cleared, playing or not.
        if (mediaPlayerInstance != null) {
            AppLogger.d(TAG, "inside mediaplayer" + mediaPlayerInstance.isPlaying() + mediaPlayerInstance);
            mediaPlayerInstance.stop();
            mediaPlayerInstance.reset();
            mediaPlayerInstance.release();
            mediaPlayerInstance = null;
        }
        if (v != null) {
            v.cancel();
            isVibrationOn = false;
            AppLogger.d(TAG, "inside vibration");
        }
        if (flashHandling != null) {
            AppLogger.d(TAG, "inside flashhandling" + isFlashOn);
            flashHandling.stopBlinking();
            flashHandling = null;
            isFlashOn = false;
        }
        lockScreen();

    }


    /**
     * Releases the wake lock taken by unlockScreen, letting the screen turn off normally again.
     */
    private void lockScreen() {
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    PowerManager.WakeLock wl;

    //--script to start vibration start--

    private void startThePhoneVib() {
        // The first value is a 0 ms delay, then 500 ms on and 1000 ms off alternate. A repeat
        // index of 1 loops from the first dash until cancel is called.
        v = null;
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            int dash = 500;
            int medium_gap = 1000;
            long pattern[] = {0, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash};
            v.vibrate(pattern, 1);
            isVibrationOn = true;

        } else {
            Toast.makeText(context, "This device does not support vibrate", Toast.LENGTH_LONG).show();
        }
    }

    //--script to start vibration end--


    public void reactToSound() {

        // Nothing happens unless at least one of the two Utility checks allows a reaction.
        if (!Utility.canReactToSound(context) && !Utility.canReactOnMusicPlayer(context)) {
            Log.d(TAG, "hellog going");

        } else {
            if (parentService != null) {
                parentService.createPauseNotification();
                if (parentService.activity != null)
                    parentService.activity.hidePauseMessage();
            }
            Intent activityIntent = new Intent(context, LockActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A timestamp action makes each launch intent distinct.
            activityIntent.setAction(Long.toString(System.currentTimeMillis()));
            context.startActivity(activityIntent);
            isFromSpeech = false;
            // Skipped while any part of an earlier alert is still active, so sounds detected
            // during an alert do not stack.
            if (!isRingPlaying && !isVibrationOn && !isFlashOn) {
                playSong();
                displayPlayingNotification();
                Log.d(TAG, "just play");
                unlockScreen();
            }

        }
    }

    /**
     * The lock is created once and reused, and it is acquired only if not already held. It has no
     * timeout, so the screen stays bright until lockScreen releases it.
     */
    private void unlockScreen() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wl == null)
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        if (wl != null) {
            if (!wl.isHeld()) {
                wl.acquire();
            }
        }
        Utility.beepOn(context, audioManager);
    }

    /**
     * Stops only the flash; the player, vibration and wake lock are left to pauseSong.
     */
    public void destroy() {
        if (flashHandling != null) {
            flashHandling.stopBlinking();
        }

    }

    boolean isClapTimerStarted, isSoundMeterOn;
    CountDownTimer countDownTimer;



}
