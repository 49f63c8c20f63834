// Stand-in for the app's logging helper: hands every message on to android.util.Log.
package com.logger.log;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
