// Stand-in for the app's logging helper: hands every message on to android.util.Log.
package com.logger.log;

public final class AppLogger {

    private AppLogger() {
    }

    /** The tag may be a String or any object; an object is tagged by its class's simple name. */
    public static void d(Object tag, String msg) {
        android.util.Log.d(tagOf(tag), msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    private static String tagOf(Object tag) {
        if (tag == null || tag instanceof CharSequence) {
            return String.valueOf(tag);
        }
        return tag.getClass().getSimpleName();
    }
}
