package com.lorlavan.quavalia.viewpagerAnimation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavan.quavalia.R;

/**
 * A subclass of {@link android.preference.SwitchPreference} that aims to ensure
 * constant display of the switch widget. By default, if the
 * {@link android.preference.SwitchPreference}'s summary is too long, the switch
 * widget will be pushed over to a new line or obfuscated.
 * <p/>
 * To use this class, give the
 * {@link com.lorlavan.quavalia.viewpagerAnimation.WTFSwitchPreference}
 * element a reference to it in your preferences XML, e.g.: <br>
 * <code>&lt;com.lorlavan.quavalia.viewpagerAnimation.WTFSwitchPreference ... /&gt;</code>
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WTFSwitchPreference extends SwitchPreference {

	/**
	 * Added for API 21 and later; older platforms lack the four-argument SwitchPreference
	 * constructor.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WTFSwitchPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public WTFSwitchPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public WTFSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public WTFSwitchPreference(Context context) {
		super(context);
	}

	/**
	 * Overridden call from {@link android.preference.Preference} that makes sure
	 * all layout elements that belong to the {@link android.preference.Preference}
	 * can have multiline text.
	 * 
	 * @param view
	 *            The {@link android.view.View} of our {@link android.preference.Preference}
	 */
	@Override
	protected void onBindView(View view) {
		// The super call binds title, summary and switch first, so the changes below override the
		// default styling.
		super.onBindView(view);

		setTextTheme(view);

		adjustViews(view);
	}

	/**
	 * Sets the text size and color of the title in our preference
	 * 
	 * @param view
	 *            The {@link android.view.View} of our preference
	 */
	private void setTextTheme(View view) {
		/* Get reference to title TextView */
		TextView txtView = (TextView) view.findViewById(android.R.id.title);
		if (txtView != null) {
			// The size is given in pixels because getDimensionPixelSize has already converted the
			// dimension to pixels.
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
					.getResources().getDimensionPixelSize(
							R.dimen.setting_fragment_left_text_size));
			txtView.setTextColor(getContext().getResources().getColor(
					R.color.text_grey_color));
		}
	}

	/**
	 * Adjust the view so that all the text can be displayed even if it is
	 * multilined
	 * 
	 * @param view
	 *            The {@link android.view.View} that contains all the
	 *            elements of out preference
	 */
	protected void adjustViews(View view) {
		// Walks the whole view tree depth-first, so TextViews nested at any depth are reached,
		// including any text the switch widget contains.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int i = 0; i < group.getChildCount(); i++) {
				/* Recursively call adjustViews on each preference's children */
				adjustViews(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			TextView t = (TextView) view;
			// Turning single-line off and removing ellipsizing lets a long title or summary wrap
			// rather than being cut off.
			t.setSingleLine(false);
			t.setEllipsize(null);
		}
	}
}
