/*
 * Keeps one SpeechRecognizer in a process-wide singleton that starts and stops free-form listening
 * and checks results for a word. getSharedRecognizer builds the singleton on first use, makes sure
 * a recognizer exists, attaches the listener and clears the listening flag. startListening,
 * stopListening and cancel keep isRecognizing in step, so listening is not started twice. destroy
 * drops the recognizer, and the next start creates a new one.
 */
package com.lorlavan.quavalia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.logger.log.AppLogger;
import com.logger.log.Log;

import java.util.ArrayList;

public class RecognizerModel {
    private SpeechRecognizer recognizer;
    private static RecognizerModel sharedRecognizer;
    private boolean isRecognizing = false;
    private Context context;

    private RecognizerModel(Context context) {
        this.context = context;
    }

    public void initializeRecognizeriFCan() {
        AppLogger.d(this, "initializeRecognizeriFCan " + recognizer);
        // Creates a recognizer only when none exists, as on first use or after destroy.
        if (recognizer == null) {
            AppLogger.d(this, "initializeRecognizeriFCan new create");
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            isRecognizing = false;
        }
    }

    public static RecognizerModel getSharedRecognizer(Context context, RecognitionListener listener) {
        if (sharedRecognizer == null) {
            // Later calls reuse this instance and ignore their context argument.
            sharedRecognizer = new RecognizerModel(context);

        }

        sharedRecognizer.initializeRecognizeriFCan();
        sharedRecognizer.setListener(listener);
        // Cleared even if a session was running, so the next startListening starts the recognizer.
        sharedRecognizer.isRecognizing = false;

        return sharedRecognizer;
    }

    public void setRecognizerListener(RecognitionListener listener) {
        if (recognizer != null) {
            recognizer.setRecognitionListener(listener);
        }
    }

    private void setListener(RecognitionListener listener) {
        if (recognizer != null) {
            recognizer.setRecognitionListener(listener);
        }
    }

    private Intent getRecognizeIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        // No minimum input length, and one second of silence ends the utterance.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 0);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000);

        return intent;
    }

    public void startListening() {
        Log.d(getClass().getName(),"start listening");
        initializeRecognizeriFCan();
        Intent intent = getRecognizeIntent();
        // A missing voice-input activity only produces a toast; listening is still started.
        if (!Utility.isIntentAvailable(context, intent)) {
            Toast.makeText(context, "Google Voice input is not found, please install it", Toast.LENGTH_LONG).show();
        }
        if (!isRecognizing) {
            recognizer.startListening(getRecognizeIntent());
            isRecognizing = true;
            Log.d(getClass().getName(),"end of start listening");
        }
    }

    public void stopListening() {
        // Does nothing unless a session was started through startListening.
        if (isRecognizing && recognizer != null) {
            recognizer.stopListening();
            isRecognizing = false;
        }
    }

    public void cancel() throws NullPointerException {
        if (recognizer != null) {
            recognizer.cancel();
            isRecognizing = false;
        }
    }

    public void destroy() {
        AppLogger.d(this, "destroy");
        if (recognizer != null) {
            try {
                recognizer.destroy();
            } catch (Exception e) {

            }
        }
        // Reset even when destroy throws, so the next initializeRecognizeriFCan creates a fresh
        // recognizer.
        isRecognizing = false;
        recognizer = null;

        AppLogger.d(this, "End of destroy " + recognizer);
    }

    public ArrayList<String> spokenword(Bundle bundle) {
        return bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    }

    public boolean checkForDetectWord(String word, Bundle bundle) {

        // getStringArrayList returns null when the bundle holds no results, and the loop then
        // throws.
        ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return checkForDetectWord(word, data);
    }

    public boolean checkForDetectWord(String word, ArrayList<String> bundle) {
        boolean isDetected = false;
        for (String string : bundle) {
            if (isDetected) {
                break;
            }
            // A candidate matches if it equals the word ignoring case, or contains it with case
            // kept. For the word "find", "FIND" and "please find" match, but "Find me" does not.
            if (string.equalsIgnoreCase(word) || string.contains(word)) {
                isDetected = true;
                break;
            }
        }
        return isDetected;
    }

    public void checkForWord(String word, boolean withSound) {
    }

    protected void respondToVoice(String word, SoundMeter sound, boolean withSound) {

        // Only a result equal, ignoring case, to the stored phone-find key makes SoundMeter react;
        // any other word pauses the song.
        if (word.equalsIgnoreCase(Utility.getKeyForPhoneFind())) {
            sound.reactToSound();
        }
        else {
            sound.pauseSong();
        }
    }

    protected void respondToVoice(String word, SoundMeter sound) {
        respondToVoice(word, sound, true);
    }
}
