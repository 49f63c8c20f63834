/*
 * A ringtone preference that shows a text value in its row and opens the system ringtone picker on
 * the song chosen in Utility, without the silent or default entries. onBindView keeps the row view
 * so that refresh can later write value into it.
 */
package com.lorlavan.quavalia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RingtonePrefrence extends RingtonePreference {
	/**
	 * Set from outside and shown by refresh; it starts empty.
	 */
	public String value = "";
	private View preferenceView = null;

	public RingtonePrefrence(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RingtonePrefrence(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RingtonePrefrence(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RingtonePrefrence(Context context) {
		super(context);

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Kept so that refresh, called later, can reach the bound row.
		preferenceView = view;
		this.refresh();
	}

	/**
	 * Does nothing until the row has been bound, and skips the text when the layout lacks the
	 * value view.
	 */
	public void refresh() {
		if (preferenceView != null) {

			if (value.length() > 0) {
				
			}

			final TextView valueView = (TextView) preferenceView
					.findViewById(R.id.ringtoneselection);
			if (valueView != null) {
				valueView.setVisibility(View.VISIBLE);
				valueView.setText(value);
			}
		}
	}

	@Override
	protected void onPrepareRingtonePickerIntent(Intent ringtonePickerIntent) {
		// Preselects the currently stored song in the picker.
		Uri urie = Uri.parse(Utility.getTheSongSelected());
		ringtonePickerIntent.putExtra(
				RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, urie);
		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
	}

}
