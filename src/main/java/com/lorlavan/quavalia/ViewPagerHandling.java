/*
 * Drives the help tutorial pager: the constructor wires a ScreenSlidePagerAdapter over the
 * activity's support fragment manager, sets the page transformer and shows the first help string.
 * On the sixth page a touch listener turns a leftward drag into an overscroll animation on that
 * page's Tutorial6 instead of a page change. Page selection swaps the help caption. hide and show
 * toggle the pager area and store the choice through Utility, and fragment button callbacks are
 * relayed to one registered listener.
 */
package com.lorlavan.quavalia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavan.quavalia.adapters.ScreenSlidePagerAdapter;
import com.lorlavan.quavalia.bottom_slide_view_controller.BottomSlidingView;
import com.lorlavan.quavalia.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.quavalia.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.quavalia.fragments.tutorial.Tutorial6;
import com.lorlavan.quavalia.viewpagerAnimation.DepthPageTransformer;
import com.lorlavan.quavalia.viewpagerAnimation.ZoomOutPageTransformer;
import com.logger.log.Log;

public class ViewPagerHandling implements OnPageChangeListener, FragmentInteractionSupport {
	ViewPager viewPager;
	private String[] helpText;
	private TextView textViewHelp;
	private static CountDownTimer timer;
	private RelativeLayout parentLayout;
	View view;
	private Activity parentActivity;
	private boolean isHidden;
	private OnFragmentInteractionListener fragmentInteractionListener;
	private BottomSlidingView slidingView;
	/**
	 * Touch positions carried from the down event to the move events of one gesture on the sixth
	 * page.
	 */
	private float downX=0,upX=0;
	/**
	 * acti must be a FragmentActivity whose layout has viewPagerHelp, layoutPager,
	 * textviewhelpText and main_content; the adapter receives this object so its fragments can
	 * report button clicks back.
	 */
	public ViewPagerHandling(Activity acti) {
		viewPager = (ViewPager) acti.findViewById(R.id.viewPagerHelp);
		viewPager.setAdapter(new ScreenSlidePagerAdapter(
				((FragmentActivity) acti).getSupportFragmentManager(),acti,true,this));
		parentActivity = acti;
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// ViewPager keeps a single transformer, so DepthPageTransformer from this later call is
		// the one applied.
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		parentLayout = (RelativeLayout) acti.findViewById(R.id.layoutPager);
		helpText = acti.getResources().getStringArray(R.array.help_text);
		textViewHelp = (TextView) acti.findViewById(R.id.textviewhelpText);
		textViewHelp.setText(helpText[0]);
		view = acti.findViewById(R.id.main_content);
		setFonts();
		viewPager.setOnTouchListener(touchListener);
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Index 5 is the sixth page; on other pages touches go straight to the pager.
			if(viewPager.getCurrentItem()==5)
			{
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    upX=downX;
                    Log.d(getClass().getName(), "actionDown");
                    break;
                case MotionEvent.ACTION_MOVE:
                	upX = event.getX();
                    // Positive when the finger moved left, e.g. down at 300 and now at 280 gives
                    // 20, which is consumed so the pager cannot advance; at 320 it is -20 and the
                    // swipe back proceeds.
                    float deltaX = downX - upX;
                    Log.d(getClass().getName(), ""+deltaX);
                    if (deltaX> 0) {
                    	// The adapter's item at 5 must be a Tutorial6; selecting page 5 again pins
                    	// the pager to it.
                    	Tutorial6 tut=(Tutorial6) ((ScreenSlidePagerAdapter)viewPager.getAdapter()).getItem(5);
                    	tut.animateOverScroll();
                    	viewPager.setCurrentItem(5);
                    	return true;
                    }
                    break;
				}
			}
			return false;
			
		}
	};
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 to 5 each show their own caption, so help_text needs at least six entries;
		// e.g. position 2 shows helpText[2], and position 6 hides the caption but keeps its space.
		if (position < 6) {
			textViewHelp.setVisibility(View.VISIBLE);
			textViewHelp.setText(helpText[position]);
		} else {
			textViewHelp.setVisibility(View.INVISIBLE);
		}

	}

	private void setFonts() {
		// createFromAsset throws if this font file is not in the assets.
		Typeface typeface = Typeface.createFromAsset(
				parentActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
	}

	/**
	 * Stores the hidden state through Utility.setHelpStatus(false); show reverses both and stores
	 * true.
	 */
	public void hide() {
		parentLayout.setVisibility(View.GONE);
		textViewHelp.setVisibility(View.GONE);
		isHidden = true;
		Utility.setHelpStatus(false);
	}
	
	/**
	 * Makes the caption visible whatever page is current, including a page past index 5 that
	 * onPageSelected had hidden.
	 */
	public void show() {
		parentLayout.setVisibility(View.VISIBLE);
		textViewHelp.setVisibility(View.VISIBLE);
		isHidden = false;
		Utility.setHelpStatus(true);
	}

	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void performInteractionCallback(Fragment fragment, int btnClicked) {
		// Clicks are dropped when no listener is registered.
		if (this.fragmentInteractionListener != null)
			fragmentInteractionListener.onFragmentInteraction(fragment,
					btnClicked);
	}

	@Override
	public void setOnFragmentInteractionListener(
			OnFragmentInteractionListener listener) {
		// Holds one listener; a new call replaces it, and null stops forwarding.
		this.fragmentInteractionListener = listener;
	}
}
