/*
 * A tutorial page fragment hosted in a ViewPager, whose start button reports
 * GETSTART_TUTE_6_REQUEST_CODE through a FragmentInteractionSupport supplied by the constructor or
 * the setter. Optional previousView and nextView strings come from the arguments in onCreate. The
 * host can call animateOverScroll to pulse the start button's container with a short scale
 * animation.
 */
package com.lorlavan.quavalia.fragments.tutorial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.lorlavan.quavalia.MainActivity;
import com.lorlavan.quavalia.R;
import com.lorlavan.quavalia.fragments.navigation.FragmentInteractionSupport;

public class Tutorial6 extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "previousView";
    /**
     * This key and ARG_PARAM1 are the argument keys read in onCreate.
     */
    private static final String ARG_PARAM2 = "nextView";
    private String previousView;
    private String nextView;
    /**
     * Passed as the request code, 1001 by default, when the start button is pressed. It is static
     * and not final, so any code can change it for every instance.
     */
    public static int GETSTART_TUTE_6_REQUEST_CODE=1001;
    /**
     * This listener is cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private ImageButton startButton=null;

    /**
     * Stays null when the no-argument constructor is used and the setter is never called; in that
     * case pressing the start button reports nothing.
     */
    FragmentInteractionSupport fragmentInteractionSupport=null;

    public Tutorial6() {
        // Required empty public constructor
    }

    /**
     * Lint's ValidFragment check is suppressed for this constructor because Android recreates
     * fragments through the empty constructor, which loses the support object unless
     * setFragmentInteractionSupport is called again.
     */
    @SuppressLint("ValidFragment")
    public Tutorial6(FragmentInteractionSupport fragment) {
        this.fragmentInteractionSupport = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them, both view names stay null.
        if (getArguments() != null) {
            previousView = getArguments().getString(ARG_PARAM1);
            nextView = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment__tutorial6, container, false);
        // Forces the inflated root to fill its parent in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a startButton, and the listener is attached here because the
        // view hierarchy exists only from this point on.
        startButton = (ImageButton) view.findViewById(R.id.startButton);
        startButton.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment's root view must sit directly in a ViewPager, or this cast throws a
            // ClassCastException.
            ViewPager pagger = (ViewPager) getView().getParent();
            int currentItem = pagger.getCurrentItem();

            if(v.getId() == R.id.startButton) {
                currentItem++;
                 // Hands this fragment and the request code to the support object, which decides
                 // what happens next.
                 if (fragmentInteractionSupport != null) {
                     fragmentInteractionSupport.performInteractionCallback(Tutorial6.this, GETSTART_TUTE_6_REQUEST_CODE);

                }
            }

        }
    };

    public void setFragmentInteractionSupport(FragmentInteractionSupport fragmentInteractionSupport) {
        this.fragmentInteractionSupport = fragmentInteractionSupport;
    }

    /**
     * Forwards the Uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This nested listener takes a Uri and is separate from the navigation package's
     * OnFragmentInteractionListener, which takes a fragment and a request code.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The host activity must be a MainActivity, or these casts throw. This method starts the
     * service and then shows the enable/disable button.
     */
    private void skipOrConfigured() {
        ((MainActivity) getActivity()).startServiceAtFirstCall();
        ((MainActivity) getActivity()).showEnableDisableButton(true);
    }

    public void animateOverScroll() {
        animateStartButton();
    }

    /**
     * Scales the start button's parent from 1.0 to 1.3 on both axes, pivoting on its centre (0.5
     * relative to itself), for 125 ms. Without fill-after, the view returns to normal size when
     * the animation ends. This needs onViewCreated to have set startButton first.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateStartButton() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 1.3f, 1.f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(125);
        ((View) startButton.getParent()).startAnimation(scaleAnimation);
    }
}
