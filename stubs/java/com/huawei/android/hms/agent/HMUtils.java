/*
 * Stand-in for the Huawei HMS push helper (not served by any registry). No HMS service can be had:
 * connect answers through the callback on the main thread - result 0 when HMSAgent.init was given
 * an application on a Huawei (EMUI) device, else an error - and getToken, once connected, keeps a
 * push token made for this install.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.easeui.utils.Rom;

import java.util.UUID;

public final class HMUtils {
    public static final int RESULT_OK = 0;
    public static final int RESULT_HMS_UNAVAILABLE = 1;

    public interface ConnectCallback {
        void onResult(int result, boolean hmsError);
    }

    private static boolean connected;
    private static String token;

    public static void connect(Activity activity, final ConnectCallback callback) {
        connected = HMSAgent.application != null && Rom.isEmui();
        final int result = connected ? RESULT_OK : RESULT_HMS_UNAVAILABLE;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result, result != RESULT_OK);
                }
            });
        }
    }

    public static void getToken() {
        if (connected && token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getCurrentToken() {
        return token;
    }
}
