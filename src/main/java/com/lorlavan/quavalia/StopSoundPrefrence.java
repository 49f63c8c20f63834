/*
 * A Preference that shows its stored value as seconds in the stop_time_value TextView of its bound
 * layout, e.g. "0 sec." by default.
 */
package com.lorlavan.quavalia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class StopSoundPrefrence extends Preference
{
    /**
     * Raw number text without the unit; assigning it directly changes the label only at the next
     * bind, while setValueForValueTextView also updates a bound label.
     */
    public String value = "0";
    private TextView valueTextView;

    public StopSoundPrefrence(Context context)
    {
        super(context);
    }

    public StopSoundPrefrence(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    /**
     * This four-argument form exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each bind looks the label up again and rewrites it from value, so a recycled view shows the
     * current setting.
     */
    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        bindViews(view);
        setInitialValues();
    }

    private void bindViews(View view)
    {
        valueTextView = (TextView) view.findViewById(R.id.stop_time_value);
    }

    private void setInitialValues()
    {
        if(valueTextView != null)
            valueTextView.setText(value + " sec.");
    }

    public void setValueForValueTextView(String value)
    {
        // kept so that a later rebind shows the latest value
        this.value = value;
        if(valueTextView != null)
            valueTextView.setText(value + " sec.");
    }

    /**
     * Returns the displayed text including the suffix, e.g. value 5 reads back as "5 sec."; the
     * label is null until onBindView has run.
     */
    public String getValueOfValueTextView()
    {
        return valueTextView.getText().toString();
    }
}
