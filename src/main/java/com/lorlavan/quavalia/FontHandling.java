/*
 * Caches two Open Sans typefaces loaded from the app's assets in static fields. init must run once
 * with a context before the getters are used, which return null until then.
 */
package com.lorlavan.quavalia;

import android.content.Context;
import android.graphics.Typeface;

public class FontHandling {
    private final static String TAG = FontHandling.class.getSimpleName();

    private static Typeface typeFaceOpenSansLight;
    private static Typeface typeFaceOpenSansRegular;

    public static void init(Context con) {
        typeFaceOpenSansLight = Typeface.createFromAsset(con.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
        typeFaceOpenSansRegular = Typeface.createFromAsset(con.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
    }

    public static Typeface getOpenSansLight() {
        return typeFaceOpenSansLight;
    }

    public static Typeface getOpenSansRegular() {
        return typeFaceOpenSansRegular;
    }
}
