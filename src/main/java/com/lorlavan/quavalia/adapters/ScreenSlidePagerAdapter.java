/*
 * Supplies a pager's fragments from a fixed array sized at construction: one page when
 * isForTutrial is true, four otherwise. In tutorial mode the only slot holds a Tutorial6 wired to
 * the given interaction support. In the other mode the four slots are left null by this class, so
 * getItem returns null for them. getCount reports the array length, which bounds the positions the
 * pager asks for.
 */
package com.lorlavan.quavalia.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlavan.quavalia.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.quavalia.fragments.tutorial.Tutorial6;
import com.logger.log.AppLogger;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private final static int NUM_PAGES = 1;//NUMBEROFSCREENS
    private Fragment[] fragments = null;
    private static final int TOTAL_VIEWS = NUM_PAGES;
    private static final int TOTAL_HELP_VIEWS = 4;
    private FragmentInteractionSupport helpFrament = null;
    private Activity activity = null;
    private static final String TAG = ScreenSlidePagerAdapter.class.getSimpleName();

    private Fragment clapToStartFragment = null;

    public ScreenSlidePagerAdapter(FragmentManager fm, Activity activity, Boolean isForTutrial, FragmentInteractionSupport helpFragment) {
        super(fm);
        this.activity = activity;
        // if it is for tutrial just load the tutrial fragment
        fragments = new Fragment[isForTutrial ? TOTAL_VIEWS : TOTAL_HELP_VIEWS];
        this.helpFrament = helpFragment;

        if (isForTutrial) {
            Tutorial6 tutorialFragment = new Tutorial6();
            tutorialFragment.setFragmentInteractionSupport(helpFragment);
            fragments[0] = tutorialFragment;
        }

    }

    @Override
    public Fragment getItem(int position) {

        AppLogger.i(TAG, "Position: " + position);
        // The pager asks only for positions from 0 to getCount() - 1.
        return fragments[position];


    }

    @Override
    public int getCount() {
        return fragments.length;
    }


}
