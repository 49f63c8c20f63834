/*
 * Holds the app's settings and flags behind static getters and setters. Calls without a Context
 * read or write the static sharedPreferences directly, so initializeSharedPreference must have run
 * first; calls taking a Context go through preferences(), which initializes on demand. Every write
 * uses apply(). shouldServiceStart joins the pause-scheduler flag, the weekday string and the
 * stored start and stop times into one decision. The remaining methods are thin wrappers over the
 * audio, connectivity, activity and vibrator services.
 */
package com.lorlavan.quavalia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers and the app's shared state. Everything the code reads without a Context lives in
 * one store, sharedPreferences, the same file the service opens in its onCreate; the settings
 * screen's own checkboxes live in the default SharedPreferences.
 */
public class Utility {
    public static SharedPreferences sharedPreferences;
    /** The running service's own flag, apart from the stored isServiceStarted(). */
    public static boolean isServiceStarted;
    public static boolean isStartingFromStartEnable;
    public static boolean isFromServiceToProvider;
    public static boolean fromRingerMode;
    public static boolean canShowMusicPause;
    public static String detectForFind;

    private static final String KEY_FIND_WORD = "key_for_phone_find";
    private static final String KEY_SONG = "song_selected";
    private static final String KEY_VOL_APP = "vol_choice_app";
    private static final String KEY_VOL_PHONE = "vol_choice_phone";
    private static final String KEY_ALERT_MODE = "alert_mode_choice";
    private static final String KEY_SOUND = "sound_choice";
    private static final String KEY_VIBRATION = "vibration_choice";
    private static final String KEY_FLASH = "flash_choice";
    private static final String KEY_RINGTONE_TIMEOUT = "ringtone_timeout_choice";
    private static final String KEY_HELP = "help_status";
    private static final String KEY_AUTO_START = "auto_start";
    private static final String KEY_SERVICE_STARTED = "service_started";
    private static final String KEY_PAUSE_SCHEDULER = "pause_scheduler";
    private static final String KEY_WEEKDAYS = "weekdays";
    private static final String STOP_ON_MUSIC_PREFERENCE = "stop_On_music_preference";

    public static void initializeSharedPreference(Context context) {
        // The store is opened once and then reused; the default check below still runs on every
        // call.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        }
        if (!sharedPreferences.contains(KEY_VOL_APP)) {
            // When no app volume is stored yet, the music stream's maximum, for example 15,
            // becomes the starting value.
            setTheVolChoiceApp(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Lets the Context-taking calls work even when no screen has initialized the store yet.
     */
    private static SharedPreferences preferences(Context context) {
        initializeSharedPreference(context);
        return sharedPreferences;
    }

    /**
     * Needs sharedPreferences already set; unlike preferences(), it does not initialize.
     */
    private static SharedPreferences.Editor editor() {
        return sharedPreferences.edit();
    }

    public static String getKeyForPhoneFind() {
        // Falls back to "Find" while no word is stored.
        return sharedPreferences.getString(KEY_FIND_WORD, "Find");
    }

    public static void setKeyForPhoneFind(String word) {
        editor().putString(KEY_FIND_WORD, word).apply();
    }

    public static String getTheSongSelected() {
        // The default is the system's default alarm sound URI.
        return sharedPreferences.getString(KEY_SONG, Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
    }

    public static void setTheSongSelected(String uri) {
        editor().putString(KEY_SONG, uri).apply();
    }

    /** The app's alert volume, a step of the music stream (0 to its maximum, stored as the maximum until chosen). */
    public static int getTheVolChoiceApp() {
        return sharedPreferences.getInt(KEY_VOL_APP, 0);
    }

    public static void setTheVolChoiceApp(int volume) {
        editor().putInt(KEY_VOL_APP, volume).apply();
    }

    /** The app volume as a share of maxVolume, scaled to outOf; 7 of 15 gives 46 of 100. */
    public static int getTheVolChoiceInPercentage(float maxVolume, int outOf) {
        // The stored int is divided as a float and the product truncated, not rounded.
        return (int) (getTheVolChoiceApp() / maxVolume * outOf);
    }

    /** The phone's music volume saved before an alert, to restore it afterwards. */
    public static int getTheVolChoiceOnPhone() {
        return sharedPreferences.getInt(KEY_VOL_PHONE, 0);
    }

    public static void setTheVolChoiceOnPhone(int volume) {
        editor().putInt(KEY_VOL_PHONE, volume).apply();
    }

    /** 17 sound, 34 vibration, 51 both, 61 neither. */
    public static int getTheAlertModeChoice() {
        return sharedPreferences.getInt(KEY_ALERT_MODE, 51);
    }

    public static void setTheAlertModeChoice(int mode) {
        editor().putInt(KEY_ALERT_MODE, mode).apply();
    }

    public static boolean getSoundChoice(Context context) {
        return preferences(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSoundChoice(Context context, boolean choice) {
        preferences(context).edit().putBoolean(KEY_SOUND, choice).apply();
    }

    public static boolean getVibrationChoice(Context context) {
        return preferences(context).getBoolean(KEY_VIBRATION, true);
    }

    public static void setVibrationChoice(Context context, boolean choice) {
        preferences(context).edit().putBoolean(KEY_VIBRATION, choice).apply();
    }

    public static boolean getFlashChoice(Context context) {
        return preferences(context).getBoolean(KEY_FLASH, false);
    }

    public static void setFlashChoice(boolean choice) {
        editor().putBoolean(KEY_FLASH, choice).apply();
    }

    /** Seconds the alert screen stays before closing itself. */
    public static long getTheRingtoneTimeoutChoice() {
        // Defaults to 30 when nothing is stored.
        return sharedPreferences.getLong(KEY_RINGTONE_TIMEOUT, 30);
    }

    /** True while the first-run help is to be shown. */
    public static boolean getHelpStatus() {
        return sharedPreferences.getBoolean(KEY_HELP, true);
    }

    public static void setHelpStatus(boolean show) {
        editor().putBoolean(KEY_HELP, show).apply();
    }

    public static boolean isAutoStart() {
        return sharedPreferences.getBoolean(KEY_AUTO_START, true);
    }

    public static void setAutoStart(Context context, boolean autoStart) {
        preferences(context).edit().putBoolean(KEY_AUTO_START, autoStart).apply();
    }

    public static boolean isServiceStarted() {
        return sharedPreferences.getBoolean(KEY_SERVICE_STARTED, false);
    }

    public static void setServiceStarted(boolean started) {
        editor().putBoolean(KEY_SERVICE_STARTED, started).apply();
    }

    public static boolean isPauseSchedularConfigured(Context context) {
        return preferences(context).getBoolean(KEY_PAUSE_SCHEDULER, false);
    }

    public static void setPauseSchedular(Context context, boolean on) {
        preferences(context).edit().putBoolean(KEY_PAUSE_SCHEDULER, on).apply();
    }

    /** Seven entries, Sunday first: 1 for a ticked day, else 0. */
    public static int[] getWeekDaysForAlarm(Context context) {
        // Stored as seven '0'/'1' characters. A missing key reads as all days unticked, and any
        // character other than '1' counts as 0.
        String stored = preferences(context).getString(KEY_WEEKDAYS, "0000000");
        int[] weekdays = new int[7];
        for (int i = 0; i < weekdays.length; i++) {
            weekdays[i] = stored.charAt(i) == '1' ? 1 : 0;
        }
        return weekdays;
    }

    public static void addWeekDaysToPreferences(int[] weekdays) {
        StringBuilder stored = new StringBuilder();
        // Each entry of 1 becomes '1' and any other value '0', so the stored string is as long as
        // the array passed in.
        for (int day : weekdays) {
            stored.append(day == 1 ? '1' : '0');
        }
        editor().putString(KEY_WEEKDAYS, stored.toString()).apply();
    }

    public static void addTimeToPreferences(Context context, String key, long timeInMillis, String hourMinuteKey, String hourMinute) {
        // The millis and their display text go under two caller-given keys in one apply, so both
        // change together.
        preferences(context).edit().putLong(key, timeInMillis).putString(hourMinuteKey, hourMinute).apply();
    }

    public static long getTimeFromPreferences(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public static long getStartTime(Context context) {
        return getTimeFromPreferences(context, context.getString(R.string.start_time_key));
    }

    public static long getEndTime(Context context) {
        return getTimeFromPreferences(context, context.getString(R.string.stop_time_key));
    }

    /** True when a pause schedule, both its start and stop times, is stored. */
    public static boolean isAlarmSet(Resources resources) {
        // A stored 0, which is also the default for a missing key, counts as not set.
        return sharedPreferences.getLong(resources.getString(R.string.start_time_key), 0) != 0
                && sharedPreferences.getLong(resources.getString(R.string.stop_time_key), 0) != 0;
    }

    public static String convertLongTimeToString(long timeInMillis) {
        // Formats in the device's default time zone, so only the local hour and minute of the
        // millis remain.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeInMillis));
    }

    private static int minutesOfDay(CharSequence hourMinute) {
        String[] parts = hourMinute.toString().split(":");
        // "07:30" gives 7 * 60 + 30 = 450. Spaces around the parts are trimmed, and text without a
        // colon or with non-numbers throws.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Takes two "HH:mm" texts; true when the stop time is before the start time. */
    public static boolean findDurationDiff(CharSequence startTime, CharSequence stopTime) {
        // For example, start "22:00" (1320) and stop "06:00" (360): 360 < 1320, so true.
        return minutesOfDay(stopTime) < minutesOfDay(startTime);
    }

    /**
     * False only while the pause scheduler is on, today is a ticked weekday and the time of day
     * lies between the stored start (inclusive) and stop (exclusive) times.
     */
    public static boolean shouldServiceStart(Context context) {
        if (!isPauseSchedularConfigured(context)) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // Sunday-first array; an unticked day means no pause.
        if (getWeekDaysForAlarm(context)[now.get(Calendar.DAY_OF_WEEK) - 1] != 1) {
            return true;
        }
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Both times pass through HH:mm text, so the date part of the stored millis is dropped and
        // only the time of day is compared.
        int start = minutesOfDay(convertLongTimeToString(getStartTime(context)));
        int stop = minutesOfDay(convertLongTimeToString(getEndTime(context)));
        // With start 09:00 (540), stop 17:00 (1020) and now 12:30 (750), neither 750 < 540 nor 750
        // >= 1020 holds, so the result is false.
        return minute < start || minute >= stop;
    }

    public static boolean canReactToSound(Context context) {
        // Gives exactly the result of shouldServiceStart.
        return shouldServiceStart(context);
    }

    /** Notes in canShowMusicPause whether music plays; false only then with the settings' pause-on-music box ticked. */
    public static boolean canReactOnMusicPlayer(Context context) {
        // canShowMusicPause is overwritten on every call, as a side result for callers that read
        // it afterwards.
        canShowMusicPause = isMusicPlaying(context);
        return !(canShowMusicPause && getCheckBoxStateFromPreferences(context, STOP_ON_MUSIC_PREFERENCE));
    }

    public static boolean getCheckBoxStateFromPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setCheckBoxStateToPreferences(Context context, String key, boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, checked).apply();
    }

    public static void volumeChange(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 set the music stream with no volume panel shown and no sound played.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when at least one activity can take the intent as a default-category match.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match is by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMusicPlaying(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
    }

    public static boolean hasVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service reads as no vibration.
        return vibrator != null && vibrator.hasVibrator();
    }

    public static int getNotificationIcon() {
        return R.drawable.notification_icon;
    }

    /** Mutes the system stream so the recognizer's start beep is not heard. */
    public static void beepOnSilent(Context context, AudioManager audioManager) {
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    /** Unmutes the system stream for the alert. */
    public static void beepOn(Context context, AudioManager audioManager) {
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }
}
