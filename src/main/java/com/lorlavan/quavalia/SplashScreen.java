/*
 * Shows the splash layout for three seconds, then opens MainActivity and finishes itself so back
 * from MainActivity does not return here; the back key is ignored while the splash is up.
 */
package com.lorlavan.quavalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class SplashScreen extends Activity {
	private final int SPLASH_TIMEOUT=3000;
	private CountDownTimer timer;
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
	
		// The tick interval equals the timeout, so only onFinish does any work.
		timer = new CountDownTimer(SPLASH_TIMEOUT, SPLASH_TIMEOUT) {

			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
				finish();
				
			}
		}.start();
	}

	/**
	 * Leaving the splash (or rotating it) stops the timer, so only a splash in view opens
	 * MainActivity; coming back starts it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		timer.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// start() runs the full 3000 ms again rather than resuming the remaining time.
		timer.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed without calling super, so the default back handling that would close
		// the splash never begins.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}
}
