/*
 * Moves a bottom panel between a collapsed position (SLIDEDOWN), held partly below the screen by a
 * negative bottom margin, and an expanded one (SLIDEUP), using 250 ms translate animations. Swipes
 * on the click view or on registered drag views choose the direction from the raw Y at touch down
 * and up. An optional alternate panel is hidden while this one is up and shown again when it comes
 * down, and hideAll and showAll hide or restore the pair. Position and height are measured lazily
 * on first need and cached. Each finished slide is reported to the listener, and while the panel
 * is up, an added dummy view catches taps outside the panel and slides it back down.
 */
package com.lorlavan.quavalia.bottom_slide_view_controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavan.quavalia.MainActivity;
import com.lorlavan.quavalia.R;
import com.logger.log.AppLogger;

import java.util.List;

public class BottomSlidingView implements View.OnTouchListener, View.OnClickListener {
    /**
     * SLIDING holds only while an animation runs; the touch and slide guards treat it as neither
     * up nor down.
     */
    public static final int SLIDING = 0;
    public static final int SLIDEUP = 1;
    public static final int SLIDEDOWN = 2;
    private static final String TAG = BottomSlidingView.class.getSimpleName();

    /**
     * Raw screen Y of the last ACTION_DOWN, compared with the Y at ACTION_UP.
     */
    int starty;

    private View onclickview;
    private RelativeLayout relativeLayoutBottomView;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set by hideAll to the panel that was up, so showAll brings back only that one; null means
     * both were hidden.
     */
    private BottomSlidingView hiddenView;
    private BottomSlidingView alternateView;
    private TextView textView;
    private View contentView;
    private View dummyView;
    BottomSlidingView lastSlideUpView;
    final String Tag = BottomSlidingView.class.getSimpleName();
    private boolean isContentViewHiddenAtDown = false;


    /**
     * Screen height minus the panel's top Y, which is how many pixels show while collapsed.
     * Example: screen 1920 and top 1700 give 220.
     */
    private int viewBottomDisplacement = 0;
    /**
     * 0 means not measured yet; it is then filled from the panel's on-screen position.
     */
    private int viewStartYLocation = 0;
    private int heightofScreen = 0;
    //store the height of view
    private int heightOfView = 0;

    private MainActivity parentActivity;
    private ViewGroup parentViewGroup;


    /**
     * Panels start collapsed.
     */
    private int slideState = SLIDEDOWN;
    @SuppressWarnings("unused")
    private List<BottomSlidingView> alternateViews;
    private AnimationEndListener animationEndListener;
    private BottomSlidingViewListener listener = null;

    /**
     * The bottom view slides inside parentViewGroup; onclickview takes the taps and textView is
     * the caption coloured by the slide state.
     */
    public BottomSlidingView(MainActivity activity, ViewGroup parentViewGroup, RelativeLayout bottomView, View onclickview, TextView textView) {
        // heightofScreen is read once, so later display size changes are not picked up.
        this.parentActivity = activity;
        this.parentViewGroup = parentViewGroup;
        this.relativeLayoutBottomView = bottomView;
        this.onclickview = onclickview;
        this.textView = textView;
        this.heightofScreen = activity.getResources().getDisplayMetrics().heightPixels;
    }


    /**
     * The link is one-way: the other panel's alternateView is not set here. A null view is
     * rejected with a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setAnotherViewHandling(BottomSlidingView view) {
        //make sure view is not null
        if (view == null) {
            throw new RuntimeException(Tag + ": view is null in setAlternateView()");
        }


        alternateView = view;
    }


    /**
     * The id must belong to a view inside the bottom layout, otherwise a RuntimeException is
     * thrown. onTouch accepts that view by the same lookup.
     */
    public void setonDragListenerToView(int id) {

        //getting reference of the view which will receive the touch
        View receiveTouch = relativeLayoutBottomView.findViewById(id);
        if (receiveTouch == null) {
            throw new RuntimeException(Tag + ": View is not set in the setonDragListener ");
        }
        receiveTouch.setOnTouchListener(this);

    }

    /**
     * Enabling attaches only to the click view; disabling clears the click view and the bottom
     * layout, but drag views set by id keep their listener.
     */
    public void setOnSwipe(boolean enable) {

        if (enable) {
            onclickview.setOnTouchListener(this);

        } else {

            relativeLayoutBottomView.setOnTouchListener(null);
            onclickview.setOnTouchListener(null);
        }
    }


    /**
     * Nothing happens on a view this class does not handle, but true is still returned, so the
     * touch is consumed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent me) {
        boolean result = true;
        // The click view, or a drag view of the bottom layout set by setonDragListenerToView.
        if (v == onclickview || relativeLayoutBottomView.findViewById(v.getId()) == v) {
            switch (MotionEventCompat.getActionMasked(me)) {


                case MotionEvent.ACTION_DOWN:

                    // A new ACTION_DOWN overwrites this, so only the latest press counts.
                    starty = (int) me.getRawY();

                    break;

                case MotionEvent.ACTION_UP:

                    int delY = (int) me.getRawY();

                    // Raw Y grows downward, so a smaller Y at release is an upward swipe. Example:
                    // down 900 and up 700 calls slideUp if collapsed. While SLIDING, neither
                    // branch acts.
                    if (starty > delY) {
                        if (getSlideState() == SLIDEDOWN) {
                            slideUp();

                        }
                    } else if (starty < delY) {
                        if (getSlideState() == SLIDEUP) {
                            slideDown();

                        }
                    } else {

                        // No movement counts as a tap and toggles the panel. slideUp changes
                        // slideState only in its animation callbacks, so the second check still
                        // sees the old state and does not undo it.
                        if (getSlideState() == SLIDEDOWN) {
                            slideUp();
                        }
                        if (getSlideState() == SLIDEUP) {
                            slideDown();
                        }
                        // false reports the tap as not consumed, so the view's own click handling
                        // also runs.
                        result = false;
                    }


                    break;
            }
        }


        return result;
    }//END ONTOUCH

    /**
     * Any state other than SLIDEUP, including SLIDING, calls slideUp.
     */
    @Override
    public void onClick(View v) {

        if (slideState != SLIDEUP) {
            slideUp();
        } else {
            slideDown();
        }

    }

    //TO set the measurement of layout
    private void setViewMeasurement() {
        //get the y location of view on screen
        int location[] = new int[2];
        // Start Y and height are taken only while still 0, so later calls keep the first values.
        // The displacement is recomputed each time from the cached start.
        relativeLayoutBottomView.getLocationOnScreen(location);

        //set the start location and height
        if (viewStartYLocation == 0) {
            viewStartYLocation = location[1];

        }
        // The height stays 0 if the panel has not been laid out yet; slideUp then only logs an
        // error.
        if (heightOfView == 0) {
            heightOfView = relativeLayoutBottomView.getHeight();

        }
		/*
		 * SET THE BOTTOMDISPLACEMENT FOR THE WORKING
		 */
        viewBottomDisplacement = heightofScreen - viewStartYLocation;

    }//END SETVIEWMEASUREMENT


    /**
     * Used on the alternate panel before it is hidden or shown, so its own offsets exist.
     */
    private void setViewMeasurementIfNotSet() {

        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }

    }

    //*RETURING THE STATE OF THE SLIDE*//
    public int getSlideState() {
        // Reflects animation callbacks, so it changes a frame or more after slideUp or slideDown
        // is called.
        return slideState;
    }

    /*
     * ANIMATE THE SLIDEUP
     */
    public void slideUp() {
        // is used to display the view upwards

        if (slideState != SLIDEUP) {

            // The alternate panel is moved off screen before this one expands.
            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.hideView();
            }


            if (viewStartYLocation == 0) {
                setViewMeasurement();
            }


            if (heightOfView == 0) {
                AppLogger.e(TAG, "Unable to get the size of the view ");

            } else {
                // The distance that brings the panel's bottom to the screen bottom. Example: top
                // 1700, height 800, screen 1920 give 580, and the panel moves up by 580.
                int dely = (viewStartYLocation + heightOfView) - heightofScreen;


                //declaring TranslateAnimation object
                TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, (dely * -1));
                translate.setDuration(250);
                translate.reset();

                translate.setFillEnabled(true);

                //this is to clear the animation
                relativeLayoutBottomView.clearAnimation();

                //starting animation
                relativeLayoutBottomView.startAnimation(translate);

                translate.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {
                        slideState = SLIDING;
                        textView.setTextColor(parentActivity.getResources().getColor(R.color.light_blue));
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        AppLogger.d(TAG, "Animation Repeat");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The animation only shifts drawing, so the margin is set to 0 to place
                        // the panel at the expanded spot for layout and touches. Example: from
                        // -580 to 0.
                        layoutParams = (RelativeLayout.LayoutParams) relativeLayoutBottomView.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        relativeLayoutBottomView.setLayoutParams(layoutParams);
                        slideState = SLIDEUP;

                        //creating dummy view to deliver on click event on slideup view
                        dummyView = new View(parentActivity);

                        //set the layout parmas for the view
                        dummyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightofScreen - relativeLayoutBottomView.getHeight()));
                        //set the onclick listener
                        dummyView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                slideDown();
                            }
                        });
                        // Added last, so it sits on top of the parent's earlier children and takes
                        // their taps until removed.
                        parentViewGroup.addView(dummyView);


                        if (listener != null) {
                            listener.bottomSlideViewChangeState(BottomSlidingView.this, SLIDEUP);
                        }

                    }
                });

            }//END ELSE

        }//end if

    }

    /**
     * ANIMATE THE SLIDEDOWN
     */
    public void slideDown(AnimationEndListener listener) {
        /*
         * to set the listener on animation end
         */
        if (animationEndListener != null) {
            animationEndListener = null;
        }
        // Replaces any pending listener. It fires once after the next collapse finishes. If the
        // panel is already down, slideDown does nothing and the listener waits for a later
        // collapse.
        animationEndListener = listener;
        slideDown();

    }

    /**
     * ANIMATE THE SLIDEDOWN
     */
    public void slideDown() {

        // Calls made while collapsed are ignored; calls made while SLIDING start a new collapse.
        if (slideState != SLIDEDOWN) {


            // The alternate panel comes back as this one goes down.
            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.showView();
            }

            /*
             * STOP THE DUMMY VIEW FROM TAKING CLICKS WHILE SLIDING DOWN
             */
            if (dummyView != null) {
                // Its click would call slideDown again while this collapse is running.
                dummyView.setOnClickListener(null);
            }
            //declaring TranslateAnimation object
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (heightOfView - viewBottomDisplacement));
            translate.setDuration(250);
            translate.reset();

            translate.setFillEnabled(true);
            //this is to clear the animation
            relativeLayoutBottomView.clearAnimation();
            //starting animation
            relativeLayoutBottomView.startAnimation(translate);
            translate.setAnimationListener(new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {
                    slideState = SLIDING;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                    AppLogger.d(TAG, "Animation Repeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    layoutParams = (RelativeLayout.LayoutParams) relativeLayoutBottomView.getLayoutParams();
                    //this needs to be set as heightof view - the bottom displacement
                    layoutParams.bottomMargin = (heightOfView - viewBottomDisplacement) * (-1);
                    relativeLayoutBottomView.setLayoutParams(layoutParams);
                    slideState = SLIDEDOWN;
                    if (contentView != null) {
                        contentView.setVisibility(View.INVISIBLE);
                    }
                    //call the listner after the ani is complete
                    if (animationEndListener != null) {
                        animationEndListener.animationEnd();
                        animationEndListener = null;
                    }
                    if (dummyView != null) {
                        // Removal is posted to run after this callback returns, using the index
                        // captured now.
                        final int index = parentViewGroup.indexOfChild(dummyView);
                        parentViewGroup.post(new Runnable() {

                            @Override
                            public void run() {

                                parentViewGroup.removeViewAt(index);
                            }
                        });

                        // Cleared so the next slideUp builds a new one.
                        dummyView = null;

                    }

                    textView.setTextColor(parentActivity.getResources().getColor(R.color.black));
                    if (listener != null) {
                        listener.bottomSlideViewChangeState(BottomSlidingView.this, SLIDEDOWN);
                    }

                }
            });

        }
        //end if


    }//END SLIDEDOWN


    /**
     * Slides the panel down by viewBottomDisplacement + viewStartYLocation over 200 ms, then makes
     * it INVISIBLE. Example: 220 + 1700 = 1920 pixels, which moves it below the screen. slideState
     * is not changed.
     */
    private void hideView() {

        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
        //TRANSLATE THE VIEW BELOW THE SCREEN
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, (viewBottomDisplacement + viewStartYLocation));

        anim.reset();
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayoutBottomView.setVisibility(View.INVISIBLE);
            }
        });
        //ANIMATING VIEW
        relativeLayoutBottomView.clearAnimation();
        relativeLayoutBottomView.startAnimation(anim);


    }


    private void showView() {

        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }


        // Made visible first so the entrance animation is drawn.
        relativeLayoutBottomView.setVisibility(View.VISIBLE);

        // The start offset is their sum, where hideView left the view.
        int dely = viewBottomDisplacement + viewStartYLocation;

        //TRANSLATE THE VIEW INTO ITS RIGHT POSITION

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, dely, Animation.ABSOLUTE, 0.0f);
        anim.reset();
        anim.setDuration(200);

        //ANIMATING VIEW

        relativeLayoutBottomView.clearAnimation();
        relativeLayoutBottomView.startAnimation(anim);


    }


    //HIDE THE ALL THE TWO THINGS THE SLIDING VIEW IN FULL FORM
    public void hideAll() {
        //REVERSE OF SHOW ALL

        if (getSlideState() == SLIDEUP) {
            // When this panel is up, slideUp has already hidden its alternate, so only this one is
            // hidden and remembered for showAll.
            hiddenView = this;
            hideView();
        } else {
            if (alternateView != null && alternateView.getSlideState() == SLIDEUP) {
                hiddenView = alternateView;
                alternateView.hideView();
            } else {
                // Neither panel is up, so both are hidden; hiddenView stays null and showAll will
                // show both.
                hideView();
                if (alternateView != null) {
                    alternateView.hideView();
                }
            }
        }
    }

    //SHOW THE ALL THE TWO THINGS THE SLIDING VIEW IN FULL FORM


    public void showAll() {

        // If hideAll hid only the expanded panel, only that one comes back. Otherwise both are
        // shown.
        if (hiddenView != null) {
            hiddenView.showView();
            //SET TO NULL TO GARBAGE COLLECET IT
            hiddenView = null;
        } else {

            showView();


            if (alternateView != null) {
                alternateView.showView();
            }

        }


    }//END SHOWALL

    /**
     * With true, the content view is made visible as slideUp starts and invisible after slideDown
     * ends. With false, it is no longer managed.
     */
    public void setContentViewHiddenAtDown(boolean is, View contentView) {

        if (is) {
            this.contentView = contentView;


        } else {
            this.contentView = null;

        }
        isContentViewHiddenAtDown = is;

    }

    public boolean isContentViewHidden() {

        return isContentViewHiddenAtDown;
    }

    /**
     * Hides at once with no animation and leaves slideState unchanged.
     */
    public void setHidden() {
        relativeLayoutBottomView.setVisibility(View.INVISIBLE);
    }

    public boolean isHidden() {

        return relativeLayoutBottomView.getVisibility() == View.INVISIBLE;
    }

    /**
     * One-shot callback for slideDown(listener), cleared after it runs.
     */
    public interface AnimationEndListener {
        void animationEnd();
    }

    /**
     * null if setAnotherViewHandling was never called.
     */
    public BottomSlidingView getAnotherSlidingView() {

        return alternateView;
    }

    /**
     * The listener receives SLIDEUP or SLIDEDOWN after each slide animation ends, never SLIDING.
     */
    public void setListener(BottomSlidingViewListener listener) {
        this.listener = listener;

    }

}
