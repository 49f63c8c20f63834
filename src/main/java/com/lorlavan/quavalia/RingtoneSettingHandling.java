/*
 * Holds the state of the alert settings screen. This covers the sound, flash and vibration flags
 * from default SharedPreferences, the music-stream volume shown as a percentage beside a seek bar,
 * and an alarm duration picked from five buttons. The full constructor loads the flags and pushes
 * them to Utility. It then runs checkvalue, which writes the flash choice and alert mode, and
 * refresh, which reads them back and trims the flags to what the hardware offers. Clicks write
 * flash and alert-mode choices back to Utility, and reqireFullVol lets callers force or restore
 * the music volume.
 */
package com.lorlavan.quavalia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavan.quavalia.fragments.navigation.SettingFragment;
import com.lorlavan.quavalia.statebutton.StateButton;
import com.logger.log.Log;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class RingtoneSettingHandling
  implements SeekBar.OnSeekBarChangeListener, StateButton.OnStateButtonClickListener, View.OnClickListener {
    private ViewGroup view;
    /**
     * Kept as a float so the percentage in onProgressChanged is computed with floating-point
     * division.
     */
    private float maxVolume;
    private Activity mainActivity;
    /**
     * Starts as the stream's volume at construction and then follows the seek bar.
     */
    private int currentVolume;
    private AudioManager audioManager;
    private FloatingActionButton buttonRingtoneSearch;
    private TextView textViewRingtoneSelected;
    private StateButton stateButton5sec, stateButton10sec, stateButton15sec, stateButton20sec, stateButton25sec;
    private DiscreteSeekBar seekbar;
    private TextView textview;
    /**
     * Seconds of the last duration button clicked, 5 to 25; it is 0 until one is clicked.
     */
    private int lastAlarmTime;
    Boolean isSound;
    Boolean isFlash;
    Boolean isVibration;
    Boolean isAutoStart;
    Boolean isSheduler;
    SharedPreferences sharedPreferences;

    private StateButton stateButtonSound, stateButtonFlash, stateButtonVibrate;

    /**
     * Keys in the default SharedPreferences; sound and vibration are read again on every
     * alert-mode update.
     */
    private static final String FLASH_CHECKBOX_PREFERENCE = "flash_checkbox_preference";
    private static final String RINGTONE_PREFERENCE = "ringtone_preference";
    private static final String SOUND_CHECKBOX_PREFERENCE = "sound_checkbox_preference";
    private static final String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";
    private static final String STOP_SOUND_PREFERENCE = "stop_sound_preference";

    public RingtoneSettingHandling(ViewGroup viewgroup, AudioManager am, Activity activity) {
        view = viewgroup;
        textview = (TextView) view.findViewById(R.id.volumetext);
        audioManager = am;
        mainActivity = activity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        maxVolume=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Each flag defaults to true when its key was never saved.
        isSound = sharedPreferences.getBoolean(SOUND_CHECKBOX_PREFERENCE, true);
        isFlash= sharedPreferences.getBoolean(FLASH_CHECKBOX_PREFERENCE, true);
        isVibration = sharedPreferences.getBoolean(VIBRATION_CHECKBOX_PREFERENCE, true);

        Utility.setVibrationChoice(mainActivity, isVibration);
        Utility.setSoundChoice(mainActivity, isSound);
        // checkvalue must come first, because refresh reads the flash choice and alert mode that
        // checkvalue may have just written.
        checkvalue();
        refresh();
    }

    /**
     * Only the audio manager and the volume fields are set here; every other field stays null, so
     * refresh, checkvalue or the click handlers would fail on this instance.
     */
    public RingtoneSettingHandling(View view, AudioManager am,  SettingFragment settingFragment) {
        audioManager = am;
        textview = (TextView) view.findViewById(R.id.volumetext);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void refresh() {
        // Overwritten by the switch; below, a device without a vibrator turns it off.
        isVibration = hasVibration();
        switch (Utility.getTheAlertModeChoice()) {
            case 17: // sound only
                isSound = true;
                isVibration = false;
                break;
            case 34: // vibration only
                isVibration = true;
                isSound = false;
                break;
            case 51: // sound and vibration
                isSound = true;
                isVibration = true;
                break;
            case 61: // neither sound nor vibration
                isSound = false;
                isVibration = false;
                break;
        }
        // Replaces the flash value read from preferences in the constructor with Utility's stored
        // choice.
        isFlash = Utility.getFlashChoice(mainActivity);

        isVibration = isVibration && hasVibration();


    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentVolume = progress;
        // Example: progress 7 with a maximum of 15 gives 0.4667 × 100 = 46.67, which the cast
        // truncates to 46%.
        int txt = (int) (progress / maxVolume * 100);
        textview.setText(txt + "%");
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Does nothing while all three flags are off. If the device has a flash, it stores the flash
     * flag in Utility; if not, or if the check throws, it clears the flag. On a device that can
     * vibrate, it then rewrites the alert mode from preferences.
     */
    public void checkvalue() {
        if (checkToGoFurther()) {
            boolean isFlashAvailable = false;
            try {
                isFlashAvailable = FlashHandling.isFlashAvailable(mainActivity);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isFlashAvailable) {
                if (isFlash) {
                    Utility.setFlashChoice(true);
                } else {
                    Utility.setFlashChoice(false);
                }
            } else {
                isFlash = false;
            }
            if (hasVibration()) {
                setUtilityAlertMode();
            }

        }

    }

    /**
     * Ignored while flash, sound and vibration are all off. Flash, sound and vibrate buttons
     * update Utility. The five duration buttons only record their seconds in lastAlarmTime and do
     * not change any selection.
     */
    @Override public void onClick(StateButton button) {
        if (checkToGoFurther()) {
            if (button == stateButtonFlash || button == stateButtonSound || button == stateButtonVibrate) {
                if (button == stateButtonFlash) {
                    boolean isFlashAvailable = false;
                    try {
                        isFlashAvailable = FlashHandling.isFlashAvailable(mainActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isFlashAvailable) {
                        if (button.isSelected()) {
                            Utility.setFlashChoice(true);

                        } else {
                            Utility.setFlashChoice(false);
                        }
                    } else {
                        // Reverts the toggle, because the hardware it would switch on is missing.
                        button.setSelected(false);
                        Toast.makeText(mainActivity, "Flash Light is not available", Toast.LENGTH_SHORT).show();
                    }
                } else if (button == stateButtonSound || button == stateButtonVibrate) {

                    if (button == stateButtonVibrate && !hasVibration()) {
                        button.setSelected(false);
                        Toast.makeText(mainActivity, "Vibration is not available", Toast.LENGTH_SHORT).show();
                    } else {
                        // The mode comes from the saved preferences, not from the selected state
                        // of the clicked button.
                        setUtilityAlertMode();
                    }
                }
            } else if (button == stateButton5sec) {
                lastAlarmTime = 5;
            } else if (button == stateButton10sec) {
                lastAlarmTime = 10;
            } else if (button == stateButton15sec) {
                lastAlarmTime = 15;
            } else if (button == stateButton20sec) {
                lastAlarmTime = 20;
            } else if (button == stateButton25sec) {
                lastAlarmTime = 25;
            }

        }

    }

    /**
     * Maps saved preferences to an alert-mode code: both on gives 51, vibration only gives 34,
     * sound only gives 17. When both are off nothing is written, so Utility keeps its previous
     * mode.
     */
    private void setUtilityAlertMode() {
        // Also replaces the in-memory flags with the saved values.
        isSound = sharedPreferences.getBoolean(SOUND_CHECKBOX_PREFERENCE, true);
        isVibration = sharedPreferences.getBoolean(VIBRATION_CHECKBOX_PREFERENCE, true);
        if (isSound && isVibration) {
            Utility.setTheAlertModeChoice(51);
        } else if (!isSound && isVibration) {
            Utility.setTheAlertModeChoice(34);
        } else if (isSound && !isVibration) {
            Utility.setTheAlertModeChoice(17);
        }
    }

    /**
     * Unboxes three Boolean fields, so all of them must be non-null when this runs.
     */
    private boolean checkToGoFurther() {
        return (isFlash || isSound || isVibration);

    }

    /**
     * Clears the button that matches lastAlarmTime, then makes sure lastButton is selected. A
     * value of 0 or any other unmatched value clears nothing.
     */
    private void unSelectLastTime(StateButton lastButton) {
        switch (lastAlarmTime) {
            case 5:
                stateButton5sec.setSelected(false);
                break;
            case 10:
                stateButton10sec.setSelected(false);
                break;
            case 15:
                stateButton15sec.setSelected(false);
                break;
            case 20:
                stateButton20sec.setSelected(false);
                break;
            case 25:
                stateButton25sec.setSelected(false);
                break;
        }
        if (!lastButton.isSelected()) {
            lastButton.setSelected(true);
        }
    }

    @Override public void onClick(View v) {

    }

    /**
     * Returns the ringtone's title. The placeholder text is returned when the URI string is null
     * or RingtoneManager finds no ringtone for it.
     */
    private String getTheName(String uri) {
        String s;
        if (uri != null) {
            Uri notification = Uri.parse(uri);
            Ringtone r = RingtoneManager.getRingtone(mainActivity, notification);
            s = r != null ? r.getTitle(mainActivity) : "NO--RINGTONE--SET";

        } else {
            s = "NO--RINGTONE--SET";

        }
        return s;
    }

    /**
     * True raises the music stream to its maximum; false restores the last seek-bar value, which
     * is the stream's volume when this was made until the bar has been moved. Flag 0 changes
     * volume without showing UI.
     */
    public void reqireFullVol(boolean require) {
        Log.d("soundsense", "ringtone");
        if (require) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) maxVolume, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    /**
     * Below Honeycomb any non-null Vibrator counts, since hasVibrator only exists from API 11 on.
     */
    private boolean hasVibration() {

        Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        return v != null && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && v.hasVibrator())
          || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB));
    }

}
