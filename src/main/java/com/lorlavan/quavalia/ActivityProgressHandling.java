/*
 * Shows a blocking progress dialog with a message over one activity. The dialog is built on the
 * first show and then reused, so later calls only replace the text. hide dismisses the dialog but
 * keeps it for reuse.
 */
package com.lorlavan.quavalia;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class ActivityProgressHandling {
    private final static String TAG = ActivityProgressHandling.class.getSimpleName();

    //Members
    private Dialog dialogProgress = null;

    private Activity parentActivity;

    public ActivityProgressHandling(Activity act){
        parentActivity = act;
    }

    public void show(String message){
        if (dialogProgress == null) {
            dialogProgress = new Dialog(parentActivity);

            dialogProgress.setContentView(R.layout.activity_progress);
            // Not cancelable, so back or an outside tap cannot close it; only hide does.
            dialogProgress.setCancelable(false);
        }

        TextView tv = (TextView) dialogProgress.findViewById(R.id.textViewProgress);
        tv.setText(message);

        dialogProgress.show();
    }

    public void hide(){
        if (dialogProgress != null){
            dialogProgress.dismiss();
        }
    }
}
