/*
 * Wraps an Android Dialog that asks whether to quit, built from a layout with no title and a
 * transparent window background. The constructor creates the dialog, finds its two text views and
 * its yes and no buttons, registers itself as their click listener and applies the fonts, so the
 * setters work right after construction. Callers set the texts and a listener, then call show. A
 * click on yes or no goes to the listener's success or failure callback, and hide dismisses the
 * dialog.
 */
package com.lorlavan.quavalia.quit_app_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavan.quavalia.R;

public class QuitAppDialog implements View.OnClickListener {

	private Dialog dialog;
	TextView textviewMessage;
	TextView textviewSubtitle;
	Button buttonYes;
	Button buttonNo;
	QuitAppDialogListener quitAppListener;
	/**
	 * Kept so setFonts can load typefaces from the activity's assets.
	 */
	Activity mainActivity;

	public QuitAppDialog(Activity activity) {

		mainActivity = activity;

		if (dialog == null) {
			dialog = new Dialog(activity, R.style.InvitationDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.quit_app_dialog_layout);

			// Find views
			textviewMessage = (TextView) dialog.findViewById(R.id.textviewMessage);
			textviewSubtitle = (TextView) dialog.findViewById(R.id.textview_quit_alert_subtitle);
			buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
			buttonNo = (Button) dialog.findViewById(R.id.buttonNo);

			// Bind click
			buttonYes.setOnClickListener(this);
			buttonNo.setOnClickListener(this);

			// Change fonts
			setFonts();
		}
	}

	public void setMessage(String message) {
		textviewMessage.setText(message);
	}

	public void setSubtitle(String message) {
		textviewSubtitle.setText(message);
	}

	public void setMessage(int message) {
		textviewMessage.setText(message);
	}

	public void setSubtitle(int message) {
		textviewSubtitle.setText(message);
	}

	public void setResultListener(QuitAppDialogListener l) {
		quitAppListener = l;
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
		// The click handler never closes the dialog, so callers decide when to call this.
		dialog.dismiss();
	}

	private void setFonts() {
		Typeface tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
		textviewMessage.setTypeface(tf);
		textviewSubtitle.setTypeface(tf);
		tf = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
		buttonNo.setTypeface(tf);
		buttonYes.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view against the stored buttons by identity, and drops clicks while
		// no listener is set.
		if (v == buttonYes) {
			if (quitAppListener != null) {
				quitAppListener.quitAppDialogSuccess();
			}
		} else if (v == buttonNo) {
			if (quitAppListener != null) {
				quitAppListener.quitAppDialogFailure();
			}
		}
	}

}
