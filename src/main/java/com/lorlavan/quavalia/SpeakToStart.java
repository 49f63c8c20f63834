/*
 * Walks the user through choosing a spoken word. Listening starts through a shared
 * RecognizerModel, and each recognition result is checked for the detect word. A match is offered
 * in a confirm dialog, while a miss or silence opens a retry dialog. Confirming stores the first
 * recognized word as the phone-find key and asks the hosting MainActivity to start its service and
 * show the enable/disable button; declining or retrying starts listening again. The one
 * RecognitionListener drives these transitions, and the host has to forward onPause and onResume
 * so the recognizer stops and restarts with the screen.
 */
package com.lorlavan.quavalia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.logger.log.AppLogger;

import java.util.ArrayList;

public class SpeakToStart {
    /**
     * Static, so all instances share one meter; each construction reassigns it from
     * SoundMeter.getSharedInstance, and retryListening reads its isRingPlaying flag.
     */
    private static SoundMeter soundMeter;
    private final static String TAG = SpeakToStart.class.getSimpleName();
    public static boolean isConfiguring = false;
    private TextView title, message, countDown;
    private final View v;
    private Dialog dialogConfirm;
    private Dialog dialogRetrySkip;
    private static TextView countDownStatic;
    private RecognizerModel recognizer;

    private final Context con;
    /**
     * Tick count for configurationTimer: startCounter resets it to 0, each tick post-increments
     * it, and onFinish sets it to 25.
     */
    private int counter;
    /**
     * Candidates from the latest onResults; only index 0 is used, both for the confirm text and,
     * after Yes, as the stored key.
     */
    ArrayList<String> word;
    private float sensitivity;
    EditText findEditText;
    /**
     * Set on each result; onError reads it only to choose which log line to write.
     */
    boolean isDetected;
    /**
     * Runs 20000 ms with a tick each 1000 ms; if it finishes without being cancelled, the attempt
     * ends as a failure: counter becomes 25, the retry dialog opens and the recognizer is stopped
     * and cancelled.
     */
    private CountDownTimer configurationTimer = new CountDownTimer(20000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // counterAdvance runs before debugLog discards the text, so the counter still
            // advances: the first tick after startCounter yields 0, the next 1.
            debugLog("Timer at " + counterAdvance());
        }

        @Override
        public void onFinish() {
            counter = 25;
            dialogRetrySkip.show();
            recognizer.stopListening();
            recognizer.cancel();
        }
    };

    RecognitionListener listener = new RecognitionListener() {

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onResults(Bundle results) {
            // Reads the first candidate, so spokenword must return at least one entry; on a match
            // the recognizer is stopped before the confirm dialog opens, so listening is not
            // running while the user decides.
            word = recognizer.spokenword(results);
            AppLogger.d(TAG, "word is on start" + word);
            isDetected = recognizer.checkForDetectWord(word.get(0), results);
            if (isDetected) {
                stopListening();
                TextView textView = (TextView) dialogConfirm.findViewById(R.id.textViewConfirmMessage);
                // The heard word is quoted after the confirm_message text, e.g. a first candidate
                // hello appends "hello".
                textView.setText(con.getString(R.string.confirm_message) + " \"" + word.get(0) + "\"");
                dialogConfirm.show();
            } else {
                AppLogger.d(TAG, "word is on startnot detected ");
                noWordFoundAction();
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d("RecognizerModel", "partial result");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("RecognizerModel", "onEvent");
        }

        @Override
        public void onError(int error) {
            // isDetected comes from the last result, so this extra line is logged only when that
            // result held no match.
            if (!isDetected)
                AppLogger.d(TAG, "word is on starton error " + error);

            AppLogger.d(TAG, "word is on starton error out " + error);

            // Nothing heard (no match or a speech timeout) offers the retry dialog, as a result
            // without the word does; other errors only log.
            if (error != SpeechRecognizer.ERROR_NO_MATCH)
            {
                AppLogger.d(TAG, "word is on startbusy " + error);
            }
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                noWordFoundAction();

        }

        @Override
        public void onEndOfSpeech() {

               // Stops capture as soon as the speaker pauses; the attempt's outcome is left to
               // onResults and onError.
               AppLogger.d(TAG, "word ienddon error ");

               recognizer.stopListening();
        }

        @Override
        public void onBufferReceived(byte[] buffer) { Log.d("RecognizerModel", "onbuggerREceived"); }

        @Override
        public void onBeginningOfSpeech() {

        }
    };

    /**
     * v may be null, leaving the labels unbound; con must be the MainActivity once a word is
     * confirmed, since skipOrConfigured casts it.
     */
    public SpeakToStart(Context con, View v) {
        this.con = con;
        this.v = v;
        soundMeter = SoundMeter.getSharedInstance(con);
        init();
    }

    private void init() {
        // Without a view the three labels stay null, so setFonts would fail; the dialogs are built
        // either way because they need only the context.
        if (v != null) {
            title = (TextView) v.findViewById(R.id.layout_claptostart_caption);
            message = (TextView) v.findViewById(R.id.layout_claptostart_message);
            countDown = (TextView) v.findViewById(R.id.layout_claptostart_countdown);
        }
        configureDialogConfirm();
        configureDialogRetrySkip();
    }

    private void configureDialogConfirm() {
        // Guarded so repeated calls keep the first dialog and its listeners.
        if (dialogConfirm == null) {
            dialogConfirm = new Dialog(con, R.style.Theme_Transparent);
            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogConfirm.setContentView(R.layout.clap_confirm_dialog);
            // Not cancelable, so back cannot dismiss it; the user must pick Yes or No.
            dialogConfirm.setCancelable(false);
            Button buttonYes = (Button) dialogConfirm.findViewById(R.id.buttonYes);
            buttonYes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogConfirm.cancel();
                    // word still holds the result that opened this dialog, because listening was
                    // stopped before it was shown.
                    Utility.setKeyForPhoneFind(word.get(0));
                    skipOrConfigured();
                }
            });
            Button buttonNo = (Button) dialogConfirm.findViewById(R.id.buttonNo);
            buttonNo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogConfirm.cancel();
                    // Stops again before restarting so the new attempt begins from a halted
                    // recognizer.
                    stopListening();
                    AppLogger.d(TAG, "word is on startcall fragment ");
                    callConfiguration();
                }
            });
            buttonYes.setTypeface(FontHandling.getOpenSansRegular());
            buttonNo.setTypeface(FontHandling.getOpenSansRegular());
            TextView tv = (TextView) dialogConfirm.findViewById(R.id.textViewConfirmMessage);
            tv.setTypeface(FontHandling.getOpenSansLight());
        }

    }

    private void configureDialogRetrySkip() {
        if (dialogRetrySkip == null) {
            dialogRetrySkip = new Dialog(con, R.style.Theme_Transparent);
            dialogRetrySkip.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRetrySkip.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogRetrySkip.setContentView(R.layout.sens_retry_skip_dialog);
            // Not cancelable, so back cannot close it; Retry restarts listening and then closes
            // the dialog.
            dialogRetrySkip.setCancelable(false);
            Button retry = (Button) dialogRetrySkip.findViewById(R.id.buttonRetry);
            retry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    callConfiguration();
                    AppLogger.d(TAG, "word is on startretry");
                    dialogRetrySkip.cancel();
                }
            });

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
     * Returns null when the constructor received no view.
     */
    public View getView() {
        return v;
    }

    /**
     * Needs the labels bound by init, i.e. a non-null view.
     */
    private void setFonts() {
        Typeface typeface = FontHandling.getOpenSansLight();
        message.setTypeface(typeface);
        title.setTypeface(typeface);
        countDown.setTypeface(FontHandling.getOpenSansRegular());
    }

    /**
     * Casting the context to MainActivity throws ClassCastException for any other context.
     */
    private void skipOrConfigured() {
        ((MainActivity) con).startServiceAtFirstCall();
        ((MainActivity) con).showEnableDisableButton(true);
    }

    public void setTimerToLabel() {

    }

    /**
     * Entry point for each listening attempt; the No and Retry buttons come back through it.
     */
    public void callConfiguration() {
        startListening();
    }

    private void startListening() {
        AppLogger.d(TAG, "I am here" + word);
        // The recognizer is fetched lazily on first start and kept; the listener is set again
        // after starting so the shared recognizer reports to this instance.
        if (recognizer == null)
            recognizer = RecognizerModel.getSharedRecognizer(con, listener);

        recognizer.startListening();
        recognizer.setRecognizerListener(listener);
    }
    private void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.cancel();
        }
    }

    /**
     * Resets counter, then cancels and restarts, so calling it mid-countdown begins again from 0
     * and the full 20 s.
     */
    private void startCounter() {
        counter = 0;
        stopCounter();
        configurationTimer.start();
    }

    private void stopCounter() {
        if (configurationTimer != null)
            configurationTimer.cancel();
    }

    private int counterAdvance() {
        // Post-increment: returns the value before the step.
        return counter++;
    }

    public void retryListening() {
        // Detaches the listener while stopping, then reattaches it; the restart runs only if
        // recognition is available and no ring is playing, after 1000 ms on a Handler bound to the
        // calling thread's looper.
        recognizer.setRecognizerListener(null);
        recognizer.stopListening();
        recognizer.setRecognizerListener(listener);
        if (SpeechRecognizer.isRecognitionAvailable(con) && !soundMeter.isRingPlaying) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startListening();
                }
            }, 1000);
        }
    }

    /**
     * onResume starts a fresh attempt even if none was running before the pause.
     */
    public void onPause() {
        stopListening();

    }

    public void onResume() {
        startListening();
    }

    /**
     * Discards its message.
     */
    private void debugLog(String msg) {
    }
    /**
     * Stops listening, so the next attempt waits for Retry.
     */
    private void noWordFoundAction() {
        dialogRetrySkip.show();
        stopListening();
        AppLogger.d(TAG, "word is on startunable to detect");
    }
}
