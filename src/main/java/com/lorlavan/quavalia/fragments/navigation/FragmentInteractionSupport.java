/*
 * A contract for an object that accepts an interaction listener and lets a fragment report an
 * interaction tagged with an integer request code.
 */
package com.lorlavan.quavalia.fragments.navigation;

import android.support.v4.app.Fragment;

public interface FragmentInteractionSupport {
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener mListener);
    public void performInteractionCallback(Fragment fragment, int requestCode);
}
