/*
 * Stand-in for the com.security.detect library (not served by any registry). The same small real
 * device checks as com.security.check.SecurityChecker (true means abnormal): emulator build
 * properties, su binary or test-keys build, hooking framework in the process (environment),
 * debugger attached (app).
 */
package com.security.detect;

import android.content.Context;

public final class SecurityChecker {

    public static boolean isEmulator(Context context, final SecurityCallback callback) {
        return com.security.check.SecurityChecker.isEmulator(context, callback == null ? null
                : new com.security.check.SecurityCallback() {
                    @Override
                    public void onInfo(String info) {
                        callback.onPhoneInfo(info);
                    }
                });
    }

    public static boolean isRooted() {
        return com.security.check.SecurityChecker.isRooted();
    }

    public static boolean isEnvironmentAbnormal() {
        return com.security.check.SecurityChecker.checkRuntime();
    }

    public static boolean isAppAbnormal(Context context) {
        return com.security.check.SecurityChecker.checkApp(context);
    }
}
