/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): a
 * small logger, written to android.util.Log.
 */
package com.xjh.location.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
