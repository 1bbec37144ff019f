package com.lorretra.applib.utils;

import android.util.Log;

/** The app's log calls, to android.util.Log. */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        // tag and msg go to logcat unchanged.
        Log.d(tag, msg);
    }
}
