/*
 * An alert screen that shows over the lock screen, wakes the display and lets the user silence the
 * playing sound. Pressing the lock button pauses the SoundMeter song, and releasing it finishes
 * the activity. A broadcast with ACTION_FINISH also finishes it through FinishReceiver, which is
 * registered in onCreate and unregistered in onDestroy. onDestroy and the key handling restore the
 * phone volume choice through Utility, while a back press applies the app volume choice.
 */
package com.lorlavan.quavalia;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.logger.log.Log;

@SuppressWarnings("deprecation")
public class LockActivity extends AppCompatActivity {
    private FinishReceiver finishReceiver;
    Button lockButton;
    int pauseCount;

    // Define custom actions:
    public static final String ACTION_FINISH = "com.lorlavan.quavalia.ACTION_FINISH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The four flags are distinct bits, so adding them equals OR-ing them: dismiss the
        // keyguard, show over it, turn the screen on and keep it on.
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD +
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + //Screen remains on
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        setContentView(R.layout.activity_lock);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Add receiver for finish
        finishReceiver = new FinishReceiver();

        // Lets another component close this screen by broadcasting ACTION_FINISH.
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));

        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        lockButton = (Button) findViewById(R.id.lock_button);
        // Handling raw touches splits the press, which pauses the song at once, from the release,
        // which finishes the screen. Returning true consumes every event, so the button's own
        // touch handling never runs.
        lockButton.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //Handle touch press
                        lockButton.setBackgroundResource(R.drawable.disable_pressed);

                        SoundMeter.getSharedInstance(getBaseContext()).pauseSong();

                        break;

                    case MotionEvent.ACTION_UP:
                        // Handle touch release
                        lockButton.setBackgroundResource(R.drawable.disable);
                        finish();
                        break;

                    default:
                        break;
                }

                // Return true if the call was handled
                return true;
            }
        });
    }

    private void setTimeoutFinish() {
        // The choice is in seconds and postDelayed takes milliseconds: a choice of 30 finishes
        // after 30000 ms.
        long timeout = Utility.getTheRingtoneTimeoutChoice();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, timeout * 1000);
    }

    /**
     * Restores the phone volume choice, pauses the song and closes the screen; click routes a view
     * click here.
     */
    private void stopAlertAction() {

        Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
        SoundMeter.getInstance(getBaseContext()).pauseSong();
        finish();
    }

    public void click(View v) {
        stopAlertAction();
    }

    @Override
    protected void onPause() {
        // Always call the superclass so it can save the view hierarchy state
        super.onPause();
        pauseCount++;
        if (SoundMeter.getSharedInstance(this) != null) {
            // Only every second pause stops the song. The first pause sets the count to 1 and does
            // nothing; the second sets it to 2, pauses the song and resets the count to 0.
            if (pauseCount == 2) {
                SoundMeter.getInstance(this).pauseSong();
                pauseCount = 0;
            }
        }

        Log.d("LockActivity", "pause");
    }

    @Override
    protected void onDestroy() {
        Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());

        // unregisterReceiver throws for a receiver that is no longer registered, so the call is
        // wrapped in a try.
        try {
            //Additional validation for avoid crash at lock screen
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            // Receiver may already be unregistered
        }

        // The song is paused only while SoundMeter reports a ring playing.
        if (SoundMeter.getSharedInstance(getBaseContext()).isRingPlaying) {
            SoundMeter.getInstance(getBaseContext()).pauseSong();
            Log.d("soundsense", "Pause on Lock");

        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        Utility.volumeChange(this, Utility.getTheVolChoiceApp());
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restores the phone volume and finishes. The navigation keys after it only restore
        // the volume and are marked handled. Any other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_NAVIGATE_OUT) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Sent when this activity's UI is no longer visible, so the phone volume is restored then
        // too.
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            Utility.volumeChange(this, Utility.getTheVolChoiceOnPhone());
        }
    }

    /**
     * Finishes the activity when the received action equals ACTION_FINISH, the one action its
     * filter accepts.
     */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ACTION_FINISH)) {
                // Finish activity
                finish();
            }
        }
    }
}
