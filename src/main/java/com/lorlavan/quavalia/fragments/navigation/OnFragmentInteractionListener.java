/*
 * A callback that receives a fragment together with the request code of its interaction.
 */
package com.lorlavan.quavalia.fragments.navigation;

import android.support.v4.app.Fragment;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Fragment fragment, int requestCode);
}
