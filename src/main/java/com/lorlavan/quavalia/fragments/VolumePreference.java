/*
 * Writes value with a percent sign into the row's volumevalue text each time the row view is
 * bound, so value must be set before binding to show.
 */
package com.lorlavan.quavalia.fragments;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.quavalia.R;

/**
 * Settings row that shows the app's alert volume, value, as a percentage.
 */
public class VolumePreference extends Preference {
    /**
     * Starts at 0, shown as "0%" until set.
     */
    public int value;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.volumevalue)).setText(value + "%");
    }
}
