/*
 * Wraps a plain Button as a toggle. Each click flips a selected flag, swaps the background
 * drawable and text color, then passes this wrapper to an optional listener. setSelected applies
 * the same visual change without notifying the listener. Drawables and colors should be set before
 * the first toggle, because drawable ids left at 0 keep the current background.
 */
package com.lorlavan.quavalia.statebutton;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class StateButton implements OnClickListener {

	public interface OnStateButtonClickListener {
		public void onClick(StateButton button);
	}

	int selectedImageId = 0;
	int unselecteImageId = 0;
	Button btn;
	/**
	 * raisedColor is the unselected text color and pressedColor the selected one. Both are set
	 * through setButtonTextColor and stay 0 until then.
	 */
	private int raisedColor;
	private int pressedColor;
	boolean isSelected;
	OnStateButtonClickListener onButtonClickListener;
	String selectedColor;
	String unselectedColor;
	String selectedTextColor;
	String unSelectedTextColor;
	int selectedDrawable = 0;
	int unselectedDrawable = 0;
	int selectedDrawableForPress = 0;
	int unselectedDrawableForUnPress = 0;
	private Activity mainActivity;

	public StateButton(Button b) {
		btn = b;
		isSelected = false;
		onButtonClickListener = null;
		// The wrapper becomes the button's click listener, replacing any listener set on the
		// button earlier.
		b.setOnClickListener(this);
		selectedImageId = -1;
		unselecteImageId = -1;
		selectedColor = null;
		unselectedColor = null;
		selectedTextColor = null;
		unSelectedTextColor = null;
	}

	public void setDrawableForTouch(int selected, int unselected) {
	}

	public void setDrawable(int selected, int unselected) {
		selectedDrawable = selected;
		unselectedDrawable = unselected;
	}

	public void setButtonTextColor(int selected, int unselected) {
		pressedColor = selected;
		raisedColor = unselected;
	}

	public void setSelectedImage(int id) {
		selectedImageId = id;
	}

	public void setUnselectedImage(int id) {
		unselecteImageId = id;
	}

	public void setOnClickListener(OnStateButtonClickListener c) {
		onButtonClickListener = c;
	}

	public void setBackground(String selected, String unselected) {
		selectedColor = selected;
		unselectedColor = unselected;
	}

	private void unselected() {
		// A resource id of 0 means no drawable was given, so the current background is kept.
		if(unselectedDrawable > 0)
		{
			btn.setBackgroundResource(unselectedDrawable);
		}
		btn.setTextColor(raisedColor);
		isSelected = false;
	}

	private void selected() {
		if(selectedDrawable > 0)
		{
			btn.setBackgroundResource(selectedDrawable);
		}
		if(selectedTextColor != null)
		{
			btn.setTextColor(Color.parseColor(selectedTextColor));
		}
		// pressedColor is applied last, so it is the text color the button ends up with.
		btn.setTextColor(pressedColor);
		isSelected = true;
	}

	@Override
	public void onClick(View v) {
		// The flag is flipped before the listener runs, so isSelected inside the callback returns
		// the new state.
		if (v == btn) {
			if (isSelected) {
				unselected();
			} else {
				selected();
			}
			if (onButtonClickListener != null) {
				onButtonClickListener.onClick(this);
			}
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Unlike a click, this does not call the listener.
	 */
	public void setSelected(boolean selected) {
		if (selected) {
			selected();
		} else {
			unselected();
		}
	}

	public void setTypeface(Typeface tf) {
		btn.setTypeface(tf);
	}

	public void setHidden(boolean hide)
	{
		if(hide)
		{
			btn.setVisibility(View.INVISIBLE);
		}
		else
		{
			btn.setVisibility(View.VISIBLE);
		}
	}
	
}
