/*
 * A store-neutral in-app purchase contract whose lifecycle methods follow an activity's, with
 * outcomes reported through the InAppCallbacks passed to setCallbacks.
 */
package com.lorlavan.quavalia.in_app_model;

import android.content.Intent;

public interface IInAppModel {
    public void setCallbacks(InAppCallbacks callbacks);

    public void onCreate();

    public void onResume();

    public void buyItem(String itemId);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy();
}
