/*
 * Robolectric tests of the settings screen inside MainActivity. Each test opens the activity,
 * finds SettingFragment in its container and drives preferences by clicking them and idling the
 * main looper. Results are read back from Utility's stored values, shown and freshly rebound rows,
 * the latest dialog, the last snackbar, posted notifications and the shadow AlarmManager. Dialogs
 * nested inside a test's dialog are reached through dialog(), while the outer one is kept in a
 * local. Scheduler tests fix the zone so the current moment is local noon, and tearDown restores
 * it.
 */
package com.lorlavan.quavalia.fragments.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.preference.*;
import android.speech.SpeechRecognizer;
import android.view.*;
import android.widget.*;

import com.lorlavan.quavalia.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private ActivityController<MainActivity> c;
    private MainActivity a;
    private SettingFragment f;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @After
    public void tearDown() {
        // A null zone resets the default to the one the JVM started with, undoing the noon zone
        // set in pauseSchedule.
        TimeZone.setDefault(null);
    }

    private void open() {
        // setup runs the activity through create, start, resume and visible, so the fragment is
        // attached and its rows are laid out.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        f = (SettingFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private Preference click(String key) {
        Preference p = f.findPreference(key);
        // Clicks through the preference screen, as a tap on the row would, then runs the work its
        // handlers post.
        p.performClick(f.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        return p;
    }

    private String snack() {
        // Advancing the main looper by a second lets a snackbar finish showing. The content
        // frame's last child and its descendants are then searched for the snackbar text, and null
        // comes back when none is there.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup g = a.findViewById(android.R.id.content);
        TextView t = g.getChildAt(g.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private View rebind(String key) {
        // Asks the preference for a fresh row with no view to reuse, so the check sees what the
        // preference itself keeps rather than the row already on screen.
        return f.findPreference(key).getView(null, f.getListView());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static Dialog dialog() {
        // Returns the latest dialog shown, so after a nested dialog opens this returns the nested
        // one rather than its opener.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test // job 9: the alert mode code follows the ticked types; the last one cannot be unticked; no flash hardware disables flash
    public void alertTypes() {
        open();
        // No flash feature is declared here, so the flash box starts disabled.
        assertFalse(f.findPreference("flash_checkbox_preference").isEnabled());
        click("vibration_checkbox_preference");
        assertEquals(17, Utility.getTheAlertModeChoice());
        CheckBoxPreference sound = (CheckBoxPreference) click("sound_checkbox_preference");
        // The sound click is refused with the selection notice, and the box stays checked.
        assertEquals(a.getString(R.string.mode_selection_notice), snack());
        assertTrue(sound.isChecked());
        // With vibration clicked back first, the sound click now goes through and the stored code
        // becomes 34.
        click("vibration_checkbox_preference");
        click("sound_checkbox_preference");
        assertEquals(34, Utility.getTheAlertModeChoice());
    }

    @Test // alert-type rule: without a vibrator flash alone may stay (61); unticking it then is refused
    public void alertTypeRule() {
        // Declares flash hardware and removes the vibrator before the activity opens, so the
        // screen starts with flash enabled and vibration disabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        open();
        assertFalse(f.findPreference("vibration_checkbox_preference").isEnabled());
        click("flash_checkbox_preference");
        click("sound_checkbox_preference");
        assertEquals(61, Utility.getTheAlertModeChoice());
        // The flash click is refused: the box stays checked, the stored flash choice stays true
        // and the notice is shown.
        assertTrue(((CheckBoxPreference) click("flash_checkbox_preference")).isChecked());
        assertTrue(Utility.getFlashChoice(a));
        assertEquals(a.getString(R.string.mode_selection_notice), snack());
    }

    @Test // job 10: the picker opens on the current tone; the picked tone is stored and its title shown
    public void ringtone() {
        open();
        click("ringtone_preference");
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The picker must open on the tone currently stored.
        assertEquals(Uri.parse(Utility.getTheSongSelected()), pick.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.TITLE, "Bell");
        // Inserts a media row whose title the row should later show, and registers media info for
        // its uri so a shadow MediaPlayer given that source has media to use.
        Uri u = a.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, u), new ShadowMediaPlayer.MediaInfo());
        // Pausing before the result and resuming after matches the order in which a real activity
        // result arrives.
        c.pause();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, u));
        c.resume();
        assertEquals(u.toString(), Utility.getTheSongSelected());
        assertEquals("Bell", text(a.findViewById(R.id.ringtoneselection)));
    }

    @Test // job 11: the row starts at full volume; the dialog's seek bar, wide enough to drag, runs to the music maximum in percent; OK stores it and updates the row for good
    public void volume() {
        open();
        assertEquals("100%", text(a.findViewById(R.id.volumevalue)));
        click("volume_preference");
        Dialog d = dialog();
        SeekBar bar = d.findViewById(R.id.seekbarVolume);
        // The bar must be wider than 200 dp, converted to pixels by the screen density.
        assertTrue(bar.getWidth() > 200 * a.getResources().getDisplayMetrics().density);
        assertEquals(15, bar.getMax());
        bar.setProgress(7);
        // 7 of 15 steps is 7 * 100 / 15 = 46 in integer arithmetic.
        assertEquals("46%", text(d.findViewById(R.id.volumetext)));
        press(d, R.id.buttonok);
        assertEquals(7, Utility.getTheVolChoiceApp());
        assertEquals("46%", text(a.findViewById(R.id.volumevalue)));
        // Also checked on a fresh row, so the value survives a rebind.
        assertEquals("46%", text(rebind("volume_preference").findViewById(R.id.volumevalue)));
        assertFalse(d.isShowing());
    }

    @Test // job 12: the change-word dialog listens; no match gives the button back; a timeout offers retry; Yes stores the heard word and updates both labels, the row for good
    public void changeWord() {
        open();
        click("Sensitivity_preference");
        Dialog d = dialog();
        // The dialog's label shows the current word after this prefix and a space; Find is the
        // word before any change.
        String label = a.getString(R.string.currentword) + " ";
        assertEquals(label + "Find", text(d.findViewById(R.id.findText)));
        press(d, R.id.button_check_word);
        // A no-match error must leave the listen button shown and enabled again.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        View check = d.findViewById(R.id.button_check_word);
        assertTrue(check.isShown() && check.isEnabled());
        press(d, R.id.button_check_word);
        // The recognizer is fetched again after each press so that the callback reaches the one
        // used for listening. A timeout opens a retry dialog on top.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertTrue(dialog().isShowing());
        press(dialog(), R.id.buttonRetry);
        press(d, R.id.button_check_word);
        Bundle b = new Bundle();
        // The heard word is the first entry in the recognition list; Yes on the confirmation
        // dialog stores it.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Marco")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        press(dialog(), R.id.buttonYes);
        assertEquals("Marco", Utility.getKeyForPhoneFind());
        assertEquals("Marco", text(a.findViewById(R.id.findword)));
        assertEquals("Marco", text(rebind("Sensitivity_preference").findViewById(R.id.findword)));
        assertEquals(label + "Marco", text(d.findViewById(R.id.findText)));
    }

    @Test // job 13: the auto start switch is stored and a later launch no longer starts monitoring
    public void autoStart() {
        // Utility's store is opened before setHelpStatus writes to it. With the help status false,
        // the first launch starts the monitoring service.
        Utility.initializeSharedPreference(RuntimeEnvironment.getApplication());
        Utility.setHelpStatus(false);
        open();
        assertNotNull(shadowOf(a).getNextStartedService());
        // The switch starts on, so one click turns it off.
        assertFalse(((SwitchPreference) click("auto_start_preference")).isChecked());
        assertFalse(Utility.isAutoStart());
        // A second launch gets its own started-service record, which must stay empty.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedService());
    }

    private static void time(Dialog d, int id, int h, int m) {
        // Opens the picker from the given button, sets the time, then presses OK so the picker's
        // time-set callback runs.
        press(d, id);
        TimePickerDialog t = (TimePickerDialog) dialog();
        t.updateTime(h, m);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tick(Dialog d, int day) {
        ListView l = d.findViewById(R.id.daysList);
        // A ListView holds views only for visible rows. Scrolling to the day and idling lays that
        // row out, and the child is then found by its offset from the first visible position.
        l.setSelection(day);
        ShadowLooper.idleMainLooper();
        l.performItemClick(l.getChildAt(day - l.getFirstVisiblePosition()), day, day);
    }

    @Test // Apply rules: no weekday, unset time, equal times and stop before start are refused and nothing is stored
    public void applyRules() {
        open();
        click("scheduler_preference");
        Dialog d = dialog();
        // Checks run in order: no day, then unset time, then equal times, then stop before start,
        // and each refusal shows a snackbar.
        press(d, R.id.apply_button);
        assertEquals(a.getString(R.string.weekdays_failure), snack());
        tick(d, 3);
        press(d, R.id.apply_button);
        assertEquals("Please set the start or stop time", snack());
        time(d, R.id.start_time_button, 9, 0);
        time(d, R.id.stop_time_button, 9, 0);
        press(d, R.id.apply_button);
        assertEquals(a.getString(R.string.time_cannot_be_same), snack());
        // 8:30 is before the 9:00 start, so Apply refuses; the dialog stays open and no alarm is
        // stored.
        time(d, R.id.stop_time_button, 8, 30);
        press(d, R.id.apply_button);
        assertEquals(a.getString(R.string.stop_less_start), snack());
        assertTrue(d.isShowing());
        assertFalse(Utility.isAlarmSet(a.getResources()));
    }

    private String note() {
        // Inflates the first posted notification's custom view and reads its text view.
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        return text(n.contentView.apply(a, null).findViewById(R.id.text));
    }

    private static void fire(ShadowAlarmManager am, int i) {
        // Fires the alarm at index i and idles the looper so its broadcast is handled.
        am.fireAlarm(am.getScheduledAlarms().get(i));
        ShadowLooper.idleMainLooper();
    }

    @Test // job 14: Apply stores the schedule and arms both daily alarms, whose broadcasts on a ticked day pause the service and show the pause message; off cancels them
    public void pauseSchedule() {
        // Uses the same noon shift as UtilityTest, so the current moment reads as 12:00 local:
        // 13:00 to 14:00 is later today and 11:00 is earlier.
        TimeZone.setDefault(new SimpleTimeZone(43200000 - (int) (System.currentTimeMillis() % 86400000), "T"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        open();
        Robolectric.buildService(RecognizerMonitoringService.class).create().startCommand(0, 1);
        ShadowAlarmManager am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        View pause = a.findViewById(R.id.pause_message);
        click("scheduler_preference");
        Dialog d = dialog();
        tick(d, day);
        time(d, R.id.start_time_button, 13, 0);
        time(d, R.id.stop_time_button, 14, 0);
        press(d, R.id.apply_button);
        assertFalse(d.isShowing());
        assertEquals(1, Utility.getWeekDaysForAlarm(a)[day]);
        assertEquals("14:00", Utility.convertLongTimeToString(Utility.getEndTime(a)));
        // One alarm is for the start and one for the stop.
        assertEquals(2, am.getScheduledAlarms().size());
        // Firing the start alarm on the ticked day shows the pause message.
        fire(am, 0);
        assertEquals(View.VISIBLE, pause.getVisibility());
        // A click on the scheduler row turns it off, cancelling both alarms and hiding the
        // message.
        click("scheduler_preference");
        assertEquals(0, am.getScheduledAlarms().size());
        assertEquals(View.GONE, pause.getVisibility());
        // Turned back on, the same dialog returns. Moving the start to 11:00 puts 12:00 inside the
        // window, so Apply pauses at once, posts a notification and arms only the stop alarm.
        click("scheduler_preference");
        time(d, R.id.start_time_button, 11, 0);
        press(d, R.id.apply_button);
        assertEquals(a.getString(R.string.Alarm_on_message), note());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(1, am.getScheduledAlarms().size());
        // Firing the stop alarm ends the pause: the notification text changes and the message is
        // hidden.
        fire(am, 0);
        assertEquals(a.getString(R.string.notification_message), note());
        assertEquals(View.GONE, pause.getVisibility());
        // Off and on again. With 9:00 to 10:00 already past today, both alarms must trigger at a
        // time still to come.
        click("scheduler_preference");
        click("scheduler_preference");
        time(d, R.id.start_time_button, 9, 0);
        time(d, R.id.stop_time_button, 10, 0);
        press(d, R.id.apply_button);
        assertEquals(2, am.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : am.getScheduledAlarms()) assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test // job 14: a time picker restored after the screen is recreated takes a time without its lost dialog
    public void timePickerAfterRecreate() {
        open();
        click("scheduler_preference");
        press(dialog(), R.id.start_time_button);
        // Recreating the activity drops the scheduler dialog but restores the picker fragment
        // under its tag.
        a = c.recreate().get();
        ShadowLooper.idleMainLooper();
        SettingFragment.TimePickerFragment picker = (SettingFragment.TimePickerFragment) a.getSupportFragmentManager().findFragmentByTag("timePicker");
        // Setting a time with no dialog to receive it must not throw and must not store an alarm.
        picker.onTimeSet(null, 9, 0);
        assertFalse(Utility.isAlarmSet(a.getResources()));
    }

    private void send(String action) {
        // Receivers run on the main looper, so it is idled after sending.
        a.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test // job 15: with enable-on-silent ticked a silent ringer starts monitoring and normal stops it; pause-on-music stops listening while music plays
    public void silentModeAndMusic() {
        open();
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        send(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // With the enable-on-silent box unticked, silence starts nothing.
        assertNull(shadowOf(a).getNextStartedService());
        click(a.getString(R.string.enable_on_silent_mode_key));
        send(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(RecognizerMonitoringService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        send(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(RecognizerMonitoringService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

        click("stop_On_music_preference");
        shadowOf(am).setIsMusicActive(true);
        Robolectric.buildService(RecognizerMonitoringService.class).create().startCommand(0, 1);
        // Shadow of the latest recognizer, the one created by the service; a recorded recognizer
        // intent means listening started.
        ShadowSpeechRecognizer r = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        send(Intent.ACTION_SCREEN_OFF);
        // With music playing and the box ticked, screen off does not start listening; once the box
        // is unticked, the same broadcast does.
        assertNull(r.getLastRecognizerIntent());
        click("stop_On_music_preference");
        send(Intent.ACTION_SCREEN_OFF);
        assertNotNull(r.getLastRecognizerIntent());
    }
}
