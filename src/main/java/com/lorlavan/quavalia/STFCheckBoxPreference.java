/*
 * A checkbox preference that restyles its title every time its row view is bound. The text size
 * comes from a pixel dimension, and the grey colour is applied only while the title is enabled.
 * The four constructors only pass through to CheckBoxPreference.
 */
package com.lorlavan.quavalia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class STFCheckBoxPreference extends CheckBoxPreference {
    public STFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public STFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public STFCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STFCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after super.onBindView so these values override whatever the default binding set on
        // the title.
        setTextTheme(view);
    }

    private void setTextTheme(View view) {
        TextView txtView = (TextView) view.findViewById(android.R.id.title);
        if (txtView != null) {
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
            // dimension to pixels.
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.setting_fragment_left_text_size));
            // Disabled titles keep their default colour, so they still look dimmed.
            if (txtView.isEnabled()) {
                txtView.setTextColor(getContext().getResources().getColor(R.color.text_grey_color));
            }
        }
    }

}
