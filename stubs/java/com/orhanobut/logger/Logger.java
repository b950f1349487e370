/*
 * Stand-in for orhanobut's Logger (not served by any registry): writes to android.util.Log. With
 * arguments the message is a String.format pattern.
 */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "PRETTY_LOGGER";

    public static void d(String message, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }
}
