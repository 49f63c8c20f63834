/*
 * Builds Snackbars whose message is centred horizontally and may wrap to three lines, for both
 * text and string-resource messages. Each make overload creates the Snackbar and passes it through
 * setupTextView, then returns it without showing it. showLong adds the long duration and shows the
 * result at once.
 */
package com;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.R;

public class CMSnackbar {
    // /////////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////////

    private CMSnackbar() {
        // The private constructor keeps the class to its static methods.
        super();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Public api
    // /////////////////////////////////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Snackbar make(View view, CharSequence text, int showDuration) {
        Snackbar snackbar = Snackbar.make(view, text, showDuration);

        //Necessary to align text
        return setupTextView(snackbar);
    }

    public static Snackbar make(View view, int id, int showDuration) {
        Snackbar snackbar = Snackbar.make(view, id, showDuration);
        return setupTextView(snackbar);
    }

    /**
     * Styles the Snackbar's own message view in place and returns the same instance, so callers
     * can chain show(). From API 17 the text alignment is set to follow gravity so the centring
     * takes effect; earlier versions lack setTextAlignment and get only the gravity.
     */
    private static Snackbar setupTextView(Snackbar snackbar) {
        TextView tv =
            (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setMaxLines(3);

        return snackbar;
    }

    public static void showLong(View view, int id) {
        CMSnackbar.make(view, id, Snackbar.LENGTH_LONG).show();
    }

    public static void showLong(View view, String text) {
        CMSnackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
