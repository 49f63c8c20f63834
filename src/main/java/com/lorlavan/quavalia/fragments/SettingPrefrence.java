/*
 * A Preference that shows a text value, "Find" by default, in the TextView with id findword of its
 * bound layout. The value is kept in a field, so it can be set before any view exists and is
 * applied when onBindView runs.
 */
package com.lorlavan.quavalia.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.quavalia.R;
import com.logger.log.AppLogger;

public class SettingPrefrence extends Preference {

    private String value = "Find";
    /**
     * Stays null until the first onBindView, and setValue checks for that.
     */
    private TextView findTextView;
    private static  String TAG=SettingPrefrence.class.getSimpleName();
    public SettingPrefrence(Context context) {
        super(context);
    }

    public SettingPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPrefrence(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Looks up the TextView in the freshly bound view, then passes the stored value back through
     * setValue, so text set before binding appears once the view is bound.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
         findTextView = (TextView) view.findViewById(R.id.findword);

        setValue(this.value);
        AppLogger.d(TAG,"word is inside prfrence"+value);
    }


    /**
     * Updates the TextView only when it is already bound, but always stores the value, so the next
     * bind shows it.
     */
    public void setValue(String value) {
        if (this.findTextView != null) {
            this.findTextView.setText(value);
      }
        this.value = value;

    }
}
