/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): its
 * debug log, written to android.util.Log. With arguments the message is a String.format pattern.
 */
package com.xjh.location.utils;

import android.util.Log;

public class LocationDebugLog {
    private static final String TAG = "LocationDebugLog";

    public static void log(String message, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }
}
