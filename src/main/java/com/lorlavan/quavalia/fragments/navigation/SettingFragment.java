/*
 * Builds the app's settings screen from one of two preference XML files, chosen by platform
 * version, and keeps the alert, volume, ringtone, auto-start, scheduler and keyword choices in
 * Utility as the user changes them. onCreate creates the scheduler dialog and two helper dialogs,
 * looks up the preferences and attaches their listeners. Turning the scheduler switch on opens a
 * dialog for picking weekdays and start and stop times; Apply stores them and arms daily repeating
 * alarms aimed at AlarmBroadCastReceiver. The keyword preference opens a dialog that runs
 * SpeechRecognizer, and a recognized word is stored only after the user confirms it. A receiver
 * registered between onStart and onStop refreshes the shown values on UPDATE_UI_ACTION. The
 * listeners share weekdays, startCalendar, stopCalendar, recognizer and word.
 */
package com.lorlavan.quavalia.fragments.navigation;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.CMSnackbar;
import com.lorlavan.quavalia.FlashHandling;
import com.lorlavan.quavalia.FontHandling;
import com.lorlavan.quavalia.R;
import com.lorlavan.quavalia.RingtonePrefrence;
import com.lorlavan.quavalia.STFCheckBoxPreference;
import com.lorlavan.quavalia.SoundMeter;
import com.lorlavan.quavalia.Utility;
import com.lorlavan.quavalia.broadcastreceivers.AlarmBroadCastReceiver;
import com.lorlavan.quavalia.fragments.SettingPrefrence;
import com.lorlavan.quavalia.fragments.VolumePreference;
import com.logger.log.AppLogger;
import com.logger.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The Class SettingFragment.
 */
public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /** The Constant VOLUME__PREFERENCE. */
    private static final String VOLUME__PREFERENCE = "volume_preference";

    /** The Constant RINGTONE_PREFERENCE. */
    private static final String RINGTONE_PREFERENCE = "ringtone_preference";

    /** The Constant AUTO_START_PREFERENCE. */
    private static final String AUTO_START_PREFERENCE = "auto_start_preference";

    /** The Constant SENSIVITY__PREFERENCE. */
    private static final String SENSIVITY__PREFERENCE = "Sensitivity_preference";

    /** The Constant SCHEDULER_PREFERENCE. */
    private static final String SCHEDULER_PREFERENCE = "scheduler_preference";

    /** The Constant AUTO_STOP_PREFERENCE. */
    private static final String AUTO_STOP_PREFERENCE = "auto_stop_preference";

    /** The Constant FLASH_CHECKBOX_PREFERENCE. */
    public static final String FLASH_CHECKBOX_PREFERENCE = "flash_checkbox_preference";

    /** The Constant SOUND_CHECKBOX_PREFERENCE. */
    public static final String SOUND_CHECKBOX_PREFERENCE = "sound_checkbox_preference";

    /** The Constant VIBRATION_CHECKBOX_PREFERENCE. */
    public static final String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";

    /** The Constant STOP_ON_MUSIC_PREFERENCE. */
    private static final String STOP_ON_MUSIC_PREFERENCE = "stop_On_music_preference";

    /** The Constant STOP_SOUND_PREFERENCE. */
    private static final String STOP_SOUND_PREFERENCE = "stop_sound_preference";

    /** The Constant REQUEST_CODE_START_ALARM. */
    private static final int REQUEST_CODE_START_ALARM = 1000;

    /** The Constant REQUEST_CODE_END_ALARM. */
    private static final int REQUEST_CODE_END_ALARM = 1001;

    /** The Constant TOTAL_DAYS_IN_WEEK. */
    private static final int TOTAL_DAYS_IN_WEEK = 7;

    /** The Constant UPDATE_UI_ACTION. */
    public static final String UPDATE_UI_ACTION = "settingfragment.ui.update";

    /** The Constant TAG. */
    private static String TAG = SettingFragment.class.getSimpleName();

    /** The last alarm time. */
    private int lastAlarmTime;

    /** The flash. */
    STFCheckBoxPreference flash;

    /** The sound. */
    STFCheckBoxPreference sound;

    /** The vibration. */
    STFCheckBoxPreference vibration;

    /** The find wordtextview. */
    TextView findWordtextview;

    /** The is flash available. */
    boolean isFlashAvailable = false;

    /** The ringtone. */
    RingtonePrefrence ringtone;

    /** The shared preferences. */
    SharedPreferences sharedPreferences;

    /** The scheduler. */
    SwitchPreference scheduler;

    /** The auto start. */
    SwitchPreference autoStart;

    /** The start time. */
    Button startTime;

    /** The stop time. */
    Button stopTime;

    /** The apply button. */
    Button applyButton;

    /** The save button. */
    Button saveButton;

    /** The selected_time_value. */
    String selected_time_value;

    /** The dialog. */
    private Dialog dialog;

    /** The weekdays. */
    private int[] weekdays = new int[7];

    /** The index. */
    int index = -1;

    /** The list. */
    int[] list = {0, 0, 0, 0, 0, 0, 0};

    /** The is selected. */
    boolean isSelected;

    /** The alert choices. */
    boolean isSound, isVibration, isFlash;

    /** The change_word preferences. */
    SettingPrefrence change_wordPreferences;

    /** The view. */
    View view;

    /** The textview1. */
    TextView textview1;

    /** The textview. */
    TextView textview;

    /** The timedialog. */
    private Dialog timedialog;

    /** The volume. */
    VolumePreference volume;

    /** The ok button. */
    Button okButton;

    /** The cancel button. */
    Button cancelButton;

    /** The volumeseekbar. */
    DiscreteSeekBar volumeseekbar;

    /** The max volume. */
    private float maxVolume;

    /** The txt. */
    int txt;

    /** The timevalue. */
    private int timevalue;

    /** The is week day selected. */
    boolean isWeekDaySelected = false;

    /** The start calendar. */
    private Calendar startCalendar;

    /** The stop calendar. */
    private Calendar stopCalendar;

    /** The is fromcheckbutton. */
    boolean isFromcheckbutton = false;

    /** The check word button. */
    Button checkWordbutton;

    /** The word. */
    ArrayList<String> word;

    /** The value. */
    String value;

    /** The word changelabel string. */
    String wordchangeLabelString;

    /** The wordto change textview. */
    TextView wordtoChangeTextview;

    /** The waiting textview. */
    TextView waitingTextview;

    /** The recognizer. */
    SpeechRecognizer recognizer;

    /** The is detected. */
    public Boolean isDetected = false;

    /** The sound meter. */
    SoundMeter soundMeter;

    /** The dialog confirm. */
    private Dialog dialogConfirm;

    /** The dialog retry skip. */
    private Dialog dialogRetrySkip;

    /** The ringtone preference listener. */
    Preference.OnPreferenceChangeListener ringtonePreferenceListener = new Preference.OnPreferenceChangeListener() {
        // Only logs the change; returning true lets the ringtone preference keep the new value.
        // onResume attaches this listener to the ringtone preference on every resume.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            AppLogger.d(getClass().getName(), "onPreference change");

            return true;
        }
    };

    /**
     * On activity result.
     */
    public void onActivityResult() {

    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        intent
     * @param context     the context
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        // Stores a picked ringtone only when the intent is present and carries
        // EXTRA_RINGTONE_PICKED_URI. Otherwise the stored song stays as it was. requestCode,
        // resultCode and context are not read.
        if (data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Utility.setTheSongSelected(uri.toString());
            }
        }

    }

    /**
     * Bind objects from xml.
     */
    private void bindObjectsFromXML() {
        // Both buttons live in the scheduler dialog's layout, so this must run after
        // dialog.setContentView in onCreate. The scheduler listener and setStateForSchedularSwitch
        // rely on these fields being set.
        startTime = (Button) dialog.findViewById(R.id.start_time_button);
        stopTime = (Button) dialog.findViewById(R.id.stop_time_button);


    }

    /**
     * On start.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onStart() {
        // Refreshes before listening, because the receiver is unregistered in onStop and so misses
        // any update broadcast sent while the fragment was stopped.
        super.onStart();
        updateUI();
        registerAlarmBroadcast();
    }

    /**
     * On stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Paired with registerAlarmBroadcast in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so these two calls must stay in matching
        // callbacks.
        unRegisterAlarmBroadcast();
    }

    /**
     * On save instance state.
     *
     * @param outState the state to save
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Update ui.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateUI() {
        // Recomputes the alert-mode code from the stored choices, then copies the stored volume
        // percentage, keyword and scheduler flag into the preferences. The volume,
        // change_wordPreferences and scheduler fields and maxVolume must already be set by
        // onCreate, so this only works after onCreate.
        setUtilityAlertMode();

        // The percentage is computed against maxVolume, which is the music stream's maximum step
        // count.
        volume.value = Utility.getTheVolChoiceInPercentage(maxVolume, 100);
        change_wordPreferences.setValue(Utility.getKeyForPhoneFind());
        scheduler.setChecked(Utility.isPauseSchedularConfigured(getActivity()));
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // maxVolume is read once here. The volume seekbar's range and every percentage shown on
        // this screen are computed against it.
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        soundMeter = SoundMeter.getInstance(getActivity());
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The scheduler dialog is built once and reused each time the switch is turned on.
        // cancelListener and dismissListener act only when the dialog they receive is this
        // instance.
        dialog = new Dialog(getActivity(), R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.schedulerlayout);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);
        // Must follow setContentView, or the start and stop buttons are not found.
        bindObjectsFromXML();
        // Lollipop and newer load one preference XML and older releases load another. The
        // findPreference casts below need both files to define these keys with the same custom
        // preference types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("sound", "okkkkk");
            addPreferencesFromResource(R.xml.preferencelayout);
        } else {
            Log.d("sound", "okggggg");
            addPreferencesFromResource(R.xml.prelollipop_prefrence);
        }
        // Both helper dialogs are created once, before any recognition starts. The recognition
        // callbacks only fill in and show them.
        configureDialogConfirm();
        configureDialogRetrySkip();

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // Each lookup is cast straight to its custom type. A key missing from the loaded XML gives
        // null and fails later, when a listener is attached.
        ringtone = (RingtonePrefrence) findPreference(RINGTONE_PREFERENCE);

        volume = (VolumePreference) findPreference(VOLUME__PREFERENCE);

        autoStart = (SwitchPreference) findPreference(AUTO_START_PREFERENCE);

        scheduler = (SwitchPreference) findPreference(SCHEDULER_PREFERENCE);

        sound = (STFCheckBoxPreference) findPreference(SOUND_CHECKBOX_PREFERENCE);

        flash = (STFCheckBoxPreference) findPreference(FLASH_CHECKBOX_PREFERENCE);

        vibration = (STFCheckBoxPreference) findPreference(VIBRATION_CHECKBOX_PREFERENCE);

        change_wordPreferences = (SettingPrefrence) findPreference(SENSIVITY__PREFERENCE);
        // Shows the stored keyword as the preference's value when the screen is created.
        change_wordPreferences.setValue(Utility.getKeyForPhoneFind());

        AppLogger.d(TAG, "vibrationcheck" + Utility.getVibrationChoice(getActivity()));

        view = getActivity().findViewById(R.id.main_content);

        // A missing auto-start entry counts as true. The value is pushed into Utility on every
        // creation, even if it is unchanged.
        Boolean isAuto = sharedPreferences.getBoolean(AUTO_START_PREFERENCE, true);
        Utility.setAutoStart (getActivity(), isAuto);

        // Sound also defaults to true when the checkbox was never stored.
        Utility.setSoundChoice(getActivity(), sharedPreferences.getBoolean(SOUND_CHECKBOX_PREFERENCE, true));


		/*
         * check if the device has flash and alter mode preference accordingly
		 */
        try {
            // If the flash check throws, the exception is only printed. isFlashAvailable then
            // keeps its false default, and the flash checkbox is disabled below.
            isFlashAvailable = FlashHandling.isFlashAvailable(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check for the vibration.....
        if (!hasVibration()) {
            // Without a vibrator, the vibration choice is forced off and its checkbox is greyed
            // out, so the stored choice cannot stay on.
            Utility.setVibrationChoice(getActivity(), false);

            vibration.setEnabled(false);
        }


        // Without a flash, only the checkbox is disabled here; the stored flash choice is left as
        // it is.
        if (!isFlashAvailable) {
            flash.setEnabled(false);
        }

        // With neither vibration nor flash, sound is the only possible alert. All three checkboxes
        // are disabled, none of the change listeners below is attached, and the mode code is
        // recomputed once.
        if (!hasVibration() && !isFlashAvailable) {

            CMSnackbar.make(view, R.string.only_sound, Snackbar.LENGTH_LONG).setAction("Action", null).show();

            Utility.setVibrationChoice(getActivity(), false);

            sound.setDefaultValue(true);

            sound.setEnabled(false);

            flash.setEnabled(false);

            vibration.setEnabled(false);

            setUtilityAlertMode();

        } else {

            // A sound change is accepted only while vibration or flash is on, so sound can never
            // be the last alert switched off. A refused change shows a snackbar, and returning
            // false keeps the checkbox unchanged.
            sound.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {

                    // can sound alert be enabled?...
                    if (canSoundCheckboxClicked()) {

                        // Checkbox preferences deliver their new state as a Boolean, so the cast
                        // holds.
                        Utility.setSoundChoice(getActivity(),
                                (Boolean) newValue);

                        // The mode code is recomputed after every accepted change, so Utility's
                        // code always matches the stored choices.
                        setUtilityAlertMode();

                        return true;

                    } else {

                        CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG).setAction("Action", null).show();

                        return false;
                    }
                }
            });

            vibration
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {

                            // is vibration alert can be enabled?
                            if (canVibrationCheckboxClicked()) {

                                // Accepted only while flash or sound is on, the same rule the
                                // sound checkbox follows.
                                Utility.setVibrationChoice(getActivity(),(Boolean) newValue);

                                setUtilityAlertMode();

                                return true;

                            } else {

                                CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG).setAction("Action", null).show();

                                return false;
                            }
                        }
                    });

            flash.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {

                    // Flash availability is checked again at change time. If no flash is
                    // available, the change is refused and the checkbox disabled.
                    if (isFlashAvailable) {

                        // can flash alert be enabled?...
                        if (canFlashCheckboxClicked()) {

                            // Accepted only while vibration or sound is on. Unlike the other two
                            // setters, this one takes no context.
                            Utility.setFlashChoice((Boolean) newValue);

                            setUtilityAlertMode();

                            return true;

                        } else {

                            CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG).setAction("Action", null).show();

                            return false;

                        }

                    } else {

                        // Refusing here returns false, so the checkbox keeps its state, and the
                        // mode code is recomputed from the stored choices.
                        isFlash = false;

                        flash.setEnabled(false);

                        setUtilityAlertMode();

                        return false;
                    }

                }
            });
        }

        // Stores the new switch state first and then reads it back to choose a branch. On opens
        // the scheduler dialog; off sends the stop action and cancels alarms.
        scheduler.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {

                // newValue is parsed from its string form. A Boolean true gives "true" and so
                // true; anything else gives false.
                Utility.setPauseSchedular(getActivity(), Boolean.valueOf(String.valueOf(newValue)));

                AppLogger.d(TAG, "setOnPreferenceChangeListener call");

                final boolean isOn = Utility.isPauseSchedularConfigured(getActivity());

                if (isOn) {

                    AppLogger.d(TAG, "setOnPreferenceChangeListener inside if");

                    CMSnackbar.make(view, R.string.scheduler_discription, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    // getButtonStatus reloads weekdays and rebuilds startCalendar and stopCalendar
                    // from the stored times. Both calendars are therefore non-null when Apply
                    // runs, even if no time is picked again.
                    getStateOfViewFromPreferences();

                    getButtonStatus();

                    final String[] daysName = getResources().getStringArray(R.array.days);

                    // The adapter, checked rows and click listeners are set again on every
                    // switch-on, replacing those from the previous opening.
                    ListView listview = (ListView) dialog.findViewById(R.id.daysList);

                    listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                    listview.setPadding(0, 0, 0, 0);

                    listview.setDividerHeight(3);

                    listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, daysName));

                    applyButton = (Button) dialog.findViewById(R.id.apply_button);

                    // weekdays holds one 0 or 1 flag per day. Index i matches row i of
                    // R.array.days, and every index holding 1 is pre-checked in the list.
                    weekdays = Utility.getWeekDaysForAlarm(getActivity());

                    for (int i = 0; i < weekdays.length; i++) {

                        if (weekdays[i] == 1) {

                            listview.setItemChecked(i, true);
                        }
                    }

                    listview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

                            // Copies the clicked row's checked state into weekdays at the same
                            // position. list is only read here for logging.
                            view.setSelected(true);
                            CheckedTextView check = (CheckedTextView) view
                                    .findViewById(android.R.id.text1);
                            Log.d("weekday", "days" + position + check.isChecked());

                            // weekdays is the array Apply saves, so each toggle here changes what
                            // will be stored.
                            if (check.isChecked()) {
                                weekdays[position] = 1;
                                Log.d("weekday", "daysif" + position + check.isChecked() + list[position]);

                            } else {
                                weekdays[position] = 0;
                                Log.d("weekday", "dayselse" + position + check.isChecked() + list[position]);
                            }
                        }
                    });


                    startTime.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each press starts from the current date and time. The picker then
                            // sets hour, minute and second, so the alarm's date is the day the
                            // button was pressed.
                            startCalendar = Calendar.getInstance();
                            showDialog(startTime, startCalendar);
                        }
                    });

                    stopTime.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This replaces the calendar rebuilt from preferences by
                            // getButtonStatus, in the same way as the start button.
                            stopCalendar = Calendar.getInstance();

                            showDialog(stopTime, stopCalendar);
                        }
                    });


                    dialog.show();


                    // Validates in order: at least one weekday, then both times set, then the
                    // times differ, then the stop time does not come before the start time. Only
                    // when all four pass is anything saved or armed.
                    applyButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Stops at the first day flagged 1. Only that index is written to
                            // list, and isWeekDaySelected becomes true. The flag is cleared at the
                            // end of every Apply click, whether it succeeds or not.
                            for (int i = 0; i < weekdays.length; i++) {
                                if (weekdays[i] == 1) {
                                    list[i] = 1;
                                    Log.d("weekday", "isWeekday" + i + list[i]);
                                    isWeekDaySelected = true;
                                    break;
                                }
                            }

                            // Both calendars were set by getButtonStatus before the dialog opened,
                            // so in this path the check fails only when no weekday is flagged.
                            if (startCalendar == null || stopCalendar == null || !isWeekDaySelected) {
                                CMSnackbar.make(view, R.string.weekdays_failure, Snackbar.LENGTH_LONG).setAction("Action", null).show();

                            } else {
                            boolean isStartAndStopNotDefiend = false;

                            CharSequence startTimeValue = startTime.getText();
                            CharSequence stopTimeValue = stopTime.getText();

                            // A button label still equal to its placeholder string means that time
                            // was never set. setStateForSchedularSwitch puts the placeholders back
                            // when no alarm is stored.
                            if (startTimeValue.equals(getResources().getString(R.string.start_time)) || (stopTimeValue.equals(getResources().getString(R.string.stop_time)))) {
                                isStartAndStopNotDefiend = true;
                            }


                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "dd-MM-yyyy HH:mm:ss a");

                            // Compares the button labels as text, so 08:30 and 08:30 count as the
                            // same time.
                            boolean isStartAndStopSame = startTime.getText().equals(stopTime.getText());
                            boolean isStopLessStart = false;


                            if (!(isStartAndStopNotDefiend) && !(isStartAndStopSame)) {
                                // Utility.findDurationDiff is asked only when both labels hold
                                // real, different times. A true result blocks Apply with the
                                // stop-before-start message.
                                isStopLessStart = Utility.findDurationDiff(startTime.getText(), stopTime.getText());
                            }

                            if (isStartAndStopNotDefiend) {
                                CMSnackbar.make(view, "Please set the start or stop time", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            } else if (isStartAndStopSame) {
                                CMSnackbar.make(view, R.string.time_cannot_be_same, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            } else if (isStopLessStart) {
                                CMSnackbar.make(view, getActivity().getResources().getString(R.string.stop_less_start), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            } else {
                                // Each time is saved both as epoch millis and as a string from
                                // getTimeAsString. For example, 7:05 is stored as "07:05"
                                // alongside its millis.
                                final Resources resValues = getActivity().getResources();
                                Utility.addTimeToPreferences(getActivity(), resValues.getString(R.string.start_time_key), startCalendar.getTimeInMillis(), resValues.getString(R.string.start_time_hour_minute_key), getTimeAsString(startCalendar));

                                Utility.addTimeToPreferences(getActivity(),
                                        resValues.getString(R.string.stop_time_key), stopCalendar.getTimeInMillis(), resValues.getString(R.string.stop_time_hour_minute_key), getTimeAsString(stopCalendar));

                                Utility.addWeekDaysToPreferences(weekdays);

                                Utility.setPauseSchedular(getActivity(), true);

                                final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                                // An end already past today is armed from tomorrow, as a past
                                // trigger would fire at once.
                                while (startCalendar.getTimeInMillis() < System.currentTimeMillis())
                                    startCalendar.add(Calendar.DATE, 1);
                                while (stopCalendar.getTimeInMillis() < System.currentTimeMillis())
                                    stopCalendar.add(Calendar.DATE, 1);

                                alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.start_time_key), REQUEST_CODE_START_ALARM));

                                alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.stop_time_key), REQUEST_CODE_END_ALARM));

                                // When Utility.shouldServiceStart is false, the start action is
                                // broadcast at once and no repeating start alarm is armed. The
                                // stop alarm below is armed in both cases.
                                if (!Utility.shouldServiceStart(getActivity())) {
                                    AppLogger.d(TAG, "alarm is on in setting");

                                    getActivity().sendBroadcast(new Intent(AlarmBroadCastReceiver.ALARM_ACTION_START));
                                } else {
                                    // setInexactRepeating lets the system shift each daily trigger
                                    // so it can batch alarms, so the start may fire some time
                                    // after the chosen minute. RTC_WAKEUP wakes the device for it.
                                    alarmManager.setInexactRepeating(
                                            AlarmManager.RTC_WAKEUP,
                                            startCalendar.getTimeInMillis(),
                                            AlarmManager.INTERVAL_DAY,
                                            getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_START, REQUEST_CODE_START_ALARM));

                                }

                                // Recurring alarm
                                alarmManager.setInexactRepeating(
                                        AlarmManager.RTC_WAKEUP,
                                        stopCalendar.getTimeInMillis(),
                                        AlarmManager.INTERVAL_DAY,
                                        getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_STOP, REQUEST_CODE_END_ALARM));

                                // Records true under disable_app_every_key. The switch-off branch
                                // stores the switch's new value under the same key.
                                final String checkBoxPrefs = getActivity().getResources().getString(R.string.disable_app_every_key);

                                Utility.setCheckBoxStateToPreferences(getActivity(),
                                        checkBoxPrefs, true);

                                CMSnackbar.make(view, R.string.apply_discription, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                // Dismissing rather than cancelling leaves the switch on.
                                // dismissListener then reloads the button labels from the saved
                                // state.
                                dialog.dismiss();
                            }

                            // Reset here so the next Apply click starts its weekday check fresh.
                            isWeekDaySelected = false;

                        }

                    }
                    });
                } else {

                    // The switch-off path sends ALARM_ACTION_STOP at once, clears the weekday
                    // flags held in memory, calls Utility.setServiceStarted(true) and cancels
                    // pending broadcasts under both request codes.
                    AppLogger.d(TAG, "setOnPreferenceChangeListener inside else");

                    Log.d(TAG, "DISABLE APP UNCHECKED");

                    getActivity().sendBroadcast(new Intent(AlarmBroadCastReceiver.ALARM_ACTION_STOP));

                    // Only the in-memory array is cleared; the weekdays saved by Apply are not
                    // rewritten here.
                    for (int i = 0; i < weekdays.length; i++) {
                        weekdays[i] = 0;
                        Log.d("sins", "disable app" + weekdays[i]);
                    }


                    Utility.setServiceStarted(true);

                    final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.start_time_key), REQUEST_CODE_START_ALARM));

                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.stop_time_key), REQUEST_CODE_END_ALARM));

                    // Stores the switch's parsed new value under the same key that Apply sets to
                    // true.
                    Utility.setCheckBoxStateToPreferences(getActivity(), getActivity().getResources().getString(R.string.disable_app_every_key), Boolean.valueOf(String.valueOf(newValue)));

                }
                // Returning true in both branches lets the switch show its new state immediately.
                // If the scheduler dialog is then cancelled, cancelListener turns the switch off
                // again.
                return true;

            }
        });

        autoStart.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // Parsed from its string form like the scheduler value, so only a true Boolean
                // enables auto-start.
                Utility.setAutoStart (getActivity(), Boolean.valueOf(String.valueOf(newValue)));
                return true;
            }
        });


        ringtone.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }

        });

        // A new dialog is built on every click. The seekbar works in stream steps from 0 to
        // maxVolume, while the labels show percentages. With maxVolume 15, step 9 shows (9 / 15) *
        // 100 = 60%.
        volume.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final Dialog dialog = new Dialog(getActivity(), R.style.DialogTransparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.volumelayout);
                Log.d(getClass().getName(), " " + getActivity());
                // textview1 is looked up in the activity's layout, not in the dialog, so that view
                // must already be on screen when the volume row is clicked. The dialog's own label
                // is volumetext.
                textview1 = (TextView) getActivity().findViewById(R.id.volumevalue);
                textview1.setText(Utility.getTheVolChoiceInPercentage(maxVolume, 100) + "%");
                okButton = (Button) dialog.findViewById(R.id.buttonok);
                cancelButton = (Button) dialog.findViewById(R.id.buttoncancel);
                volumeseekbar = (DiscreteSeekBar) dialog.findViewById(R.id.seekbarVolume);
                // Each transform call records the raw step in txt, rewrites the dialog's
                // percentage label and returns the value unchanged. The float division by
                // maxVolume keeps fractions until the final int cast.
                volumeseekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        Log.d("sound", "volumeg" + maxVolume + value);
                        txt = value;
                        int valuetoshow = (int) ((value / maxVolume) * 100);
                        textview = (TextView) dialog.findViewById(R.id.volumetext);
                        Log.d("sound", "volume" + txt);
                        textview.setText(valuetoshow + "%");
                        return value;
                    }
                });
                // The stored app volume is used directly as a step count, the same unit that OK
                // later stores back from txt.
                volumeseekbar.setProgress(Utility.getTheVolChoiceApp());
                Log.d("soundvolume", "volume" + Utility.getTheVolChoiceApp() + (int) Math.ceil(Utility.getTheVolChoiceApp() * maxVolume / 100) + volumeseekbar.getProgress());
                volumeseekbar.setMax((int) maxVolume);
                okButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // txt holds the last value the transformer saw. It is stored as the app
                        // volume, and both volume.value and the label are then recomputed as
                        // percentages.
                        Utility.setTheVolChoiceApp(txt);
                        volume.value = Utility.getTheVolChoiceInPercentage(maxVolume, 100);
                        CMSnackbar.make(view, R.string.volume_change, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        Log.d("volumecheck", "inside volume" + Utility.getTheVolChoiceApp());
                        textview1.setText(Utility.getTheVolChoiceInPercentage(maxVolume, 100) + "%");
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false lets the preference go on with its own click handling, such as
                // starting an intent if one is set.
                return false;
            }
        });

        change_wordPreferences.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Like the volume label, findword is looked up in the activity's layout. It must
                // exist there, and the Yes button of the confirm dialog writes to it later.
                findWordtextview = (TextView) getActivity().findViewById(R.id.findword);
                findWordtextview.setText(Utility.getKeyForPhoneFind());
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.changeword_layout);
                wordtoChangeTextview = (TextView) dialog.findViewById(R.id.findText);
                // The label always shows the keyword currently stored in Utility, not one that is
                // merely heard.
                wordchangeLabelString = getActivity().getString(R.string.currentword) + " " + Utility.getKeyForPhoneFind();
                wordtoChangeTextview.setText(wordchangeLabelString);
                waitingTextview = (TextView) dialog.findViewById(R.id.waitingwordtext);
                checkWordbutton = (Button) dialog.findViewById(R.id.button_check_word);
                checkWordbutton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Asks for free-form speech. The results arrive in the listener below as a
                        // ranked list of text hypotheses.
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                                "com.domain.app");

                        // A new recognizer is created on every press; the one before it is destroyed
                        // here, the latest when the dialog closes.
                        if (recognizer != null)
                            recognizer.destroy();
                        recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());

                        RecognitionListener listener = new RecognitionListener() {
                            @Override
                            public void onResults(Bundle results) {
                                AppLogger.d(TAG, "onResult");
                                // word holds the full list of hypotheses. Its first entry,
                                // word.get(0), is what the code checks, quotes and may store.
                                word = spokenword(results);
                                AppLogger.d(TAG, "word is on start" + word);

                                isDetected = checkForDetectWord(word.get(0), results);

                                if (isDetected) {

                                    // Listening stops before the confirm dialog opens. The keyword
                                    // is saved only if the user presses Yes there.
                                    recognizer.stopListening();

                                    TextView tv = (TextView) dialogConfirm.findViewById(R.id.textViewConfirmMessage);

                                    tv.setText(getActivity().getString(R.string.confirm_message) + " \"" + word.get(0) + "\"");

                                    dialogConfirm.show();
                                } else {

                                    AppLogger.d(TAG, "onnot detection");

                                    // A result with no match re-enables the check button and
                                    // offers a retry.
                                    noWordFoundAction();

                                    dialogRetrySkip.show();

                                }

                            }

                            @Override
                            public void onReadyForSpeech(Bundle params) {

                                Log.d(TAG, "Ready for speech");

                            }

                            @Override
                            public void onError(int error) {

                                AppLogger.d(TAG, "onError" + isFromcheckbutton);

                                // Every error gives the check button back; only a speech
                                // timeout also triggers the retry prompt.
                                noWordFoundAction();

                                if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {

                                    AppLogger.d(TAG, "onErrorinside" + isFromcheckbutton);

                                    dialogRetrySkip.show();
                                }

                            }

                            @Override
                            public void onBeginningOfSpeech() {

                                Log.d(TAG, "Speech starting");

                            }

                            @Override
                            public void onBufferReceived(byte[] buffer) {

                            }

                            @Override
                            public void onEndOfSpeech() {

                            }

                            @Override
                            public void onEvent(int eventType, Bundle params) {

                            }

                            @Override
                            public void onPartialResults(Bundle partialResults) {

                            }

                            @Override
                            public void onRmsChanged(float rmsdB) {

                            }
                        };
                        // The listener must be set before startListening, or the recognizer's
                        // callbacks are not delivered.
                        recognizer.setRecognitionListener(listener);
                        recognizer.startListening(intent);

                        AppLogger.d(TAG, "startListening");

                        // Hides the check button and shows the waiting text until a result or
                        // error restores them through noWordFoundAction or the confirm dialog's
                        // buttons.
                        changeWordDilogToListenState();
                    }
                });

                // Either way of closing the keyword dialog goes through soundMeterAndModelDestroy,
                // which releases the recognizer.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        soundMeterAndModelDestroy();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        soundMeterAndModelDestroy();
                    }
                });
                dialog.show();
                // Returning false leaves the preference's own click handling in place, as with the
                // volume row.
                return false;
            }
        });

        // The fragment is registered as a shared-preference listener here as well as in onResume.
        // onPause unregisters it.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Acts only once a check-word press has created a recognizer. It resets the sound meter's
     * measurement and destroys that recognizer.
     */
    private void soundMeterAndModelDestroy() {
        if (recognizer != null) {
            soundMeter.resetForMeasurement();

            recognizer.destroy();
        }
    }

    /**
     * The name and default are written first, and the refresh then redraws the row with them.
     */
    private void updateAndRefershRingtonePreference() {
        updateNameToRingtonePreference();
        refreshNameToRingtonePreference();
    }

    private void updateNameToRingtonePreference() {
        if (ringtone != null) {
            // value gets the ringtone's display title, or the fallback text from getTheName when
            // no song is stored or the URI does not resolve. The stored URI string becomes the
            // default value.
            ringtone.value = getTheName(Utility.getTheSongSelected());
            ringtone.setDefaultValue(Utility.getTheSongSelected());
        }
    }

    private void refreshNameToRingtonePreference() {
        if (ringtone != null) {
            ringtone.refresh();
        }
    }

    /**
     * On shared preference changed.
     *
     * @param sharedPreferences the shared preferences
     * @param key               the key
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {


    }

    /**
     * Syncs the scheduler switch and dialog buttons with the stored alarm. It is called from
     * onResume through refereshUI, and again each time the scheduler dialog closes.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setStateForSchedularSwitch() {
        AppLogger.d(TAG, "setStateForSchedularSwitch");
        // With no alarm stored, the switch goes off and the buttons show the placeholder labels
        // that Apply treats as not set. Otherwise the labels show the stored start and end times.
        if (!Utility.isAlarmSet(getResources())) {

            scheduler.setChecked(false);
            AppLogger.d(TAG, "setStateForSchedularSwitch inside if");
            startTime.setText(getResources().getString(R.string.start_time));
            stopTime.setText(getResources().getString(R.string.stop_time));

        } else {
            AppLogger.d(TAG, "setStateForSchedularSwitch inside else");
            long startvalue = Utility.getStartTime(getActivity());
            startTime.setText(Utility.convertLongTimeToString(startvalue));

            long stopvalue = Utility.getEndTime(getActivity());
            stopTime.setText(Utility.convertLongTimeToString(stopvalue));

            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());
        }
    }

    /**
     * Sets the auto paused switch state.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setAutoPausedSwitchState() {
    }

    /**
     * Refereshui.
     */
    private void refereshUI() {
        // Runs on every resume, so the switch and labels reflect changes the alarm receiver made
        // while the screen was away.
        setStateForSchedularSwitch();
        setAutoPausedSwitchState();
    }

    /**
     * On activity created.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paints the preference list white once its view exists, which is after onActivityCreated.
        getListView().setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * On resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refereshUI();
        // Reattached on every resume, so the ringtone row is always handled by
        // ringtonePreferenceListener.
        ringtone.setOnPreferenceChangeListener(ringtonePreferenceListener);
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // Reloads the ringtone name from the stored song on every resume.
        updateAndRefershRingtonePreference();
    }

    /**
     * On pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Writes the stored keyword back into the preference before the screen leaves.
        change_wordPreferences.setValue(Utility.getKeyForPhoneFind());

        if (isFromcheckbutton) {
            soundMeter.pauseSong();

        }
        // Stops any recognizer that is still listening and restores the check button, so the
        // keyword dialog is back in its idle state when the screen returns.
        noWordFoundAction();

        // Matches the registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Sets the utility alert mode.
     */
    private void setUtilityAlertMode() {
        // Maps the stored sound and vibration choices to a mode code: both on gives 51, vibration
        // only 34, sound only 17, neither 61. The flash choice is only logged and does not change
        // the code.
        Log.d("sound", "valueOFVibration" + Utility.getVibrationChoice(getActivity()));
        Log.d("sound", "valueOFFlash" + Utility.getFlashChoice(getActivity()));

        if (Utility.getSoundChoice(getActivity())
                && Utility.getVibrationChoice(getActivity())) {
            Log.d("sound", "choice51");
            Utility.setTheAlertModeChoice(51);

        } else if (!Utility.getSoundChoice(getActivity())
                && Utility.getVibrationChoice(getActivity())) {
            Log.d("sound", "choice34");

            Utility.setTheAlertModeChoice(34);

        } else if (Utility.getSoundChoice(getActivity())
                && !Utility.getVibrationChoice(getActivity())) {
            Log.d("sound", "choice17");

            Utility.setTheAlertModeChoice(17);

        } else if (!Utility.getSoundChoice(getActivity())
                && !Utility.getVibrationChoice(getActivity())) {

            Log.d("sound", "choice61");
            Utility.setTheAlertModeChoice(61);
        }
    }

    /**
     * Checks for vibration.
     *
     * @return true, if successful
     */
    private boolean hasVibration() {
        // Delegates to Utility with the activity as context.
        return Utility.hasVibration(getActivity());
    }

    /**
     * Select time.
     *
     * @param lastTime the last time value
     */
    private void selectTime(int lastTime) {

        // timevalue changes only for 5, 10, 15, 20 or 25. For any other argument, such as 7, it
        // keeps its previous value.
        switch (lastTime) {
            case 5:
                timevalue = 5;
                break;
            case 10:
                timevalue = 10;
                break;
            case 15:
                timevalue = 15;
                break;
            case 20:
                timevalue = 20;
                break;
            case 25:
                timevalue = 25;
                break;

        }

        // lastAlarmTime takes the argument whether or not it matched a case above.
        lastAlarmTime = lastTime;

        Log.d("sound", "last" + lastAlarmTime);
    }

    /**
     * Update ringtone summary.
     *
     * @param preference  the preference
     * @param ringtoneUri the ringtone uri
     */
    private void updateRingtoneSummary(RingtonePreference preference,
                                       Uri ringtoneUri) {

        // RingtoneManager returns null when the URI does not resolve to a ringtone. That case
        // takes the else branch and shows "Silent".
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
        if (ringtone != null) {
            preference.setSummary(ringtone.getTitle(getActivity()));
            // Also makes this URI the device's default phone ringtone, not only this screen's
            // summary.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(),
                    RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            preference.setDefaultValue(ringtoneUri);
            preference.setPersistent(true);
        } else {
            // Don't break if the ringtone didn't actually exist on the system
            preference.setSummary("Silent");
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Assumes the preference is a RingtonePreference and that newValue is a URI string. Any
        // other preference routed here fails the casts.
        updateRingtoneSummary((RingtonePreference) preference, Uri.parse((String) newValue));
        return true;
    }

    /**
     * Show dialog.
     *
     * @param timerButton the timer button
     * @param calendar
     */
    private void showDialog(Button timerButton, Calendar calendar) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        TimePickerFragment newFragment = new TimePickerFragment();
        // The picker writes the chosen time into this button's label and into this calendar.
        // Callers must therefore pass the pair that Apply reads later.
        newFragment.setValues(timerButton, calendar);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");

    }

    /**
     * Get the pending intent for specific time
     *
     * @param alarmTimeAction pending intent action
     * @param requestCode     request code associated with pending intent
     */
    private PendingIntent getPendingIntent(String alarmTimeAction, int requestCode) {

        // An explicit intent to AlarmBroadCastReceiver whose action says which alarm it is. The
        // request code and the intent's action both decide which PendingIntent is returned.
        Intent alarmIntent = new Intent(getActivity(), AlarmBroadCastReceiver.class);
        Log.d("sins", "intent");
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of creating another, so
        // arming the same action and request code again replaces the earlier one.
        alarmIntent.setAction(alarmTimeAction);
        return PendingIntent.getBroadcast(getActivity(),
                requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Get the state of sunday to saturday from preferences
     */
    private void getStateOfViewFromPreferences() {

        weekdays = Utility.getWeekDaysForAlarm(getActivity());
        Log.d("getting", weekdays.toString());

    }

    /**
     * Gets the time as string.
     *
     * @param calendar the calendar
     * @return the time as string
     */
    private String getTimeAsString(Calendar calendar) {
        // Reads the 24-hour clock fields, so 9 PM at 7 minutes past gives getTime(21, 7), which is
        // "21:07".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        return getTime(hour, min);

    }

    /**
     * Gets the time.
     *
     * @param hourOfDay the hour of day
     * @param minute    the minute
     * @return the time
     */
    private String getTime(int hourOfDay, int minute) {
        // Zero-pads both fields to two digits. Hour 7 and minute 5 give "07:05"; hour 14 and
        // minute 30 give "14:30".
        String time = "";
        if (hourOfDay < 10) {
            time = "0" + hourOfDay + ":";
        } else {
            time = time + hourOfDay + ":";
        }
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute;
        }

        return time;
    }

    /**
     * Reads the weekdays and the start and stop times from preferences.
     */
    private void getButtonStatus() {
        //read start time value from prefs
        weekdays = Utility.getWeekDaysForAlarm(getActivity());
        // Each calendar is rebuilt from its stored millis, so it keeps the stored date as well as
        // the time until a new time is picked.
        long timeInMillis = Utility.getTimeFromPreferences(getActivity(), getActivity().getResources().getString(R.string.start_time_key));
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(timeInMillis);


        //read stop time calendar
        timeInMillis = Utility.getTimeFromPreferences(getActivity(),
                getActivity().getResources().getString(R.string.stop_time_key));
        stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis(timeInMillis);

    }

    private String getTheName(String selectedUriString) {

        // Returned as is when no song is stored or its URI does not resolve to a ringtone.
        String name = "NO--RINGTONE--SET";

        if (selectedUriString != null) {

            Uri selectedUri = Uri.parse(selectedUriString);

            Ringtone r = RingtoneManager.getRingtone(getActivity(),
                    selectedUri);

            if (r != null) {

                name = r.getTitle(getActivity());
            }
        }
        return name;
    }

    /**
     * Register alarm broadcast receiver
     */
    private void registerAlarmBroadcast() {
        //Register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(UPDATE_UI_ACTION);

        // The receiver listens only for UPDATE_UI_ACTION and is kept registered from onStart until
        // onStop.
        getActivity().registerReceiver(alarmBroadCastReceiver, intentFilter);
    }

    /**
     * Unregister the alarm broadcast receiver
     */
    private void unRegisterAlarmBroadcast() {
        // Must follow a matching registerAlarmBroadcast, which onStart guarantees.
        getActivity().unregisterReceiver(alarmBroadCastReceiver);
    }

    //cancel listener
    private OnCancelListener cancelListener = new OnCancelListener() {

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onCancel(DialogInterface dialog) {
            // Only the scheduler dialog is handled. Cancelling it switches the scheduler off both
            // on screen and in Utility. Because cancel also dismisses, dismissListener runs
            // afterwards.
            if (dialog == SettingFragment.this.dialog) {
                scheduler.setChecked(false);
                Utility.setPauseSchedular(getActivity(), false);

            }

        }
    };

    //dismiss listener
    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Runs after Apply's dismiss and after any cancel, refreshing the switch and button
            // labels from the stored state.
            if (dialog == SettingFragment.this.dialog) {
                setStateForSchedularSwitch();
            }

        }
    };

    /**
     * Alarm event broadcast receiver
     */
    private BroadcastReceiver alarmBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; any UPDATE_UI_ACTION broadcast triggers a full
            // refresh.
            updateUI();
        }
    };

    private void changeWordDilogToNormalState() {

        // Shows word.get(0) as the current word, so it must only run after a recognition result
        // has filled word.
        checkWordbutton.setText(getActivity().getResources().getString(R.string.change_text));

        waitingTextview.setVisibility(View.GONE);
        // The second visibility call wins, so the waiting text ends up invisible but still takes
        // up its layout space.
        waitingTextview.setVisibility(View.INVISIBLE);

        checkWordbutton.setEnabled(true);
        wordtoChangeTextview.setText(getActivity().getString(R.string.currentword) + " " + word.get(0));

        checkWordbutton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the check button for another try without changing the current-word label.
     */
    private void changeWordDilogToListenModeState() {
        checkWordbutton.setText(getActivity().getResources().getString(R.string.change_text));

        checkWordbutton.setEnabled(true);
        checkWordbutton.setVisibility(View.VISIBLE);
        waitingTextview.setVisibility(View.GONE);
        waitingTextview.setVisibility(View.INVISIBLE);
    }


    /**
     * Hides and disables the check button so a second listen cannot start while one is running.
     */
    private void changeWordDilogToListenState() {
        checkWordbutton.setVisibility(View.INVISIBLE);
        checkWordbutton.setEnabled(false);
        waitingTextview.setVisibility(View.VISIBLE);
    }

    private void changeWordDilogToNormalStateForceMainThread() {

        // new Handler() uses the looper of the calling thread, so the update runs on a later pass
        // of that thread's loop.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                changeWordDilogToNormalState();

            }
        });
    }

    /**
     * Clears isFromcheckbutton, stops any listening recognizer and re-enables the check button.
     * Both null checks let it run before the keyword dialog was ever opened, as onPause does.
     */
    private void noWordFoundAction() {
        isFromcheckbutton = false;

        if (recognizer != null) {
            recognizer.stopListening();
        }


        // waitingTextview is bound in the same click handler as checkWordbutton, so it is set
        // whenever the button is.
        if (checkWordbutton != null) {

            waitingTextview.setVisibility(View.GONE);
            waitingTextview.setVisibility(View.INVISIBLE);

            checkWordbutton.setVisibility(View.VISIBLE);
            checkWordbutton.setEnabled(true);
        }

    }


    /**
     * Method to configure confirmation dialog
     */
    private void configureDialogConfirm() {
        // if dialog exist ignore
        if (dialogConfirm == null) {

            // create new dialog
            dialogConfirm = new Dialog(getActivity(), R.style.Theme_Transparent);
            // Built once; later calls find dialogConfirm already set and return without changes.
            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogConfirm.setContentView(R.layout.clap_confirm_dialog);

            // Not cancelable, so only Yes or No closes it, and each of them also stops the
            // recognizer.
            dialogConfirm.setCancelable(false);

            Button buttonYes = (Button) dialogConfirm.findViewById(R.id.buttonYes);
            buttonYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes stops listening, saves the top hypothesis as the new keyword and pushes
                    // it to the activity label, the preference value and the dialog label.
                    dialogConfirm.cancel();

                    recognizer.stopListening();

                    // word must hold the result that opened this dialog, because its first entry
                    // becomes the stored keyword.
                    Utility.setKeyForPhoneFind(word.get(0));

                    findWordtextview.setText(Utility.getKeyForPhoneFind());
                    change_wordPreferences.setValue(Utility.getKeyForPhoneFind());

                    wordchangeLabelString = getActivity().getString(R.string.currentword) + " " + Utility.getKeyForPhoneFind();

                    wordtoChangeTextview.setText(wordchangeLabelString);

                    changeWordDilogToNormalState();

                }
            });

            Button buttonNo = (Button) dialogConfirm.findViewById(R.id.buttonNo);
            buttonNo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No discards the heard word and returns the keyword dialog to its ready state
                    // without saving anything.
                    dialogConfirm.cancel();

                    recognizer.stopListening();

                    changeWordDilogToListenModeState();

                    AppLogger.d(TAG, "word is on startcall fragment ");
                }
            });


            buttonYes.setTypeface(FontHandling.getOpenSansRegular());
            buttonNo.setTypeface(FontHandling.getOpenSansRegular());

            TextView tv = (TextView) dialogConfirm.findViewById(R.id.textViewConfirmMessage);
            tv.setTypeface(FontHandling.getOpenSansLight());
        }
    }


    /**
     * Method to configure Retry or skip dialog
     */
    private void configureDialogRetrySkip() {
        // if dialog exist ignore
        if (dialogRetrySkip == null) {

            // create new dialog
            dialogRetrySkip = new Dialog(getActivity(), R.style.Theme_Transparent);
            // Built once like the confirm dialog, and not cancelable, so Retry is its only exit.
            dialogRetrySkip.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialogRetrySkip.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogRetrySkip.setContentView(R.layout.sens_retry_skip_dialog);

            dialogRetrySkip.setCancelable(false);

            Button retry = (Button) dialogRetrySkip.findViewById(R.id.buttonRetry);
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    AppLogger.d(TAG, "word is on startretry");

                    // Retry only closes this prompt. noWordFoundAction has already re-enabled the
                    // check button, so the user starts again by pressing it.
                    dialogRetrySkip.cancel();


                }
            });


            // The fonts are applied only when the views exist in the layout.
            if (retry != null) {
                retry.setTypeface(FontHandling.getOpenSansRegular());
            }

            TextView tv = (TextView) dialogRetrySkip.findViewById(R.id.textviewSensAMessage);

            if (tv != null) {
                tv.setTypeface(FontHandling.getOpenSansLight());
            }
        }
    }

    /**
     * Checking if the sound can be enabled or not
     * <p>
     * true if enabled
     */
    public boolean canSoundCheckboxClicked() {


        // True while vibration or flash is on. The current sound choice is not consulted.
        return Utility.getVibrationChoice(getActivity())
                || Utility.getFlashChoice(getActivity());
    }

    /**
     * Checking if the flash can be enabled or not
     * <p>
     * true if enabled
     */
    public boolean canFlashCheckboxClicked() {
        // True while vibration or sound is on. Both branches only log the stored sound choice.
        boolean value = false;
        if (Utility.getVibrationChoice(getActivity())

                || Utility.getSoundChoice(getActivity())) {
            value = true;
            Log.d("checkbox", String.valueOf(Utility.getSoundChoice(getActivity())));

        } else {
            Log.d("checkbox", String.valueOf(Utility.getSoundChoice(getActivity())));

        }
        return value;
    }

    /**
     * Checking if the vibration can be enabled or not
     * <p>
     * true if enabled
     */
    public boolean canVibrationCheckboxClicked() {
        // True while flash or sound is on, the counterpart of the other two checks.
        return Utility.getFlashChoice(getActivity())
                || Utility.getSoundChoice(getActivity());
    }


    public ArrayList<String> spokenword(Bundle results) {

        // Bundle.getStringArrayList returns null when the results key is missing.
        return results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    }

    public boolean checkForDetectWord(String word, Bundle results) {

        // Reads the same results key as spokenword, then delegates to the list overload.
        ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        return checkForDetectWord(word, data);
    }

    /**
     * Returns at the first hypothesis that matches, or false when the list is empty.
     */
    public boolean checkForDetectWord(String word, ArrayList<String> data) {

        boolean isDetected = false;


        for (String string : data) {
            if (isDetected) {
                break;
            }

            // Equality ignores case, but contains does not. For the word "find", "Find" and "find
            // my phone" match, while "Find my phone" does not.
            if (string.equalsIgnoreCase(word)
                    || string.contains(word)) {
                isDetected = true;

                break;

            }
        }
        return isDetected;
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private TextView textview;
        private Calendar calendar;

        /**
         * The target button and calendar are passed in by setValues before show, not through
         * fragment arguments, so they exist only in this instance.
         */
        public void setValues(Button textview, Calendar calendar) {
            this.textview = textview;
            this.calendar = calendar;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens at the current time, not at the time already shown on the button.
            // Its 12- or 24-hour style follows the device setting.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), R.style.Theme_Dialog, this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Uses the same zero-padded form as getTime, so hour 9 and minute 5 give "09:05".
            String time = "";
            if (hourOfDay < 10) {
                time = "0" + hourOfDay + ":";
            } else {
                time = time + hourOfDay + ":";
            }
            if (minute < 10) {
                time = time + "0" + minute;
            } else {
                time = time + minute;
            }

            // A picker restored after the screen was recreated has lost its scheduler dialog.
            if (textview == null)
                return;
            textview.setText(time);

            // Only hour, minute and second change. The calendar keeps the date and the
            // milliseconds it had when the caller created it.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

            calendar.set(Calendar.MINUTE, minute);

            calendar.set(Calendar.SECOND, 0);

        }
    }


}
