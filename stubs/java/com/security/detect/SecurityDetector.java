/*
 * Stand-in for the com.security.detect library (not served by any registry). The same small real
 * checks as com.security.check.SecurityDetector (true means abnormal, and then the callback is
 * called): environment (emulator or rooted), integrity (app marked debuggable), hook (hooking
 * framework loaded), debugger (attached), package (not the one this app runs as).
 */
package com.security.detect;

import android.content.Context;

public final class SecurityDetector {
    private static final SecurityDetector INSTANCE = new SecurityDetector();
    private final com.security.check.SecurityDetector checks = com.security.check.SecurityDetector.getInstance();

    private SecurityDetector() {
    }

    public static SecurityDetector getInstance() {
        return INSTANCE;
    }

    public boolean checkAppEnvironment(Context context, SecurityResultCallback callback) {
        return checks.detectInContext(context, adapt(callback));
    }

    public boolean checkAppIntegrity(Context context, SecurityResultCallback callback) {
        return checks.detectInApp(context, adapt(callback));
    }

    public boolean checkHook(SecurityResultCallback callback) {
        return checks.detectProcess(adapt(callback));
    }

    public boolean checkDebugger(SecurityResultCallback callback) {
        return checks.detectSystem(adapt(callback));
    }

    public boolean checkPackage(String packageName, SecurityResultCallback callback) {
        return checks.detectPackage(packageName, adapt(callback));
    }

    private static com.security.check.SecurityResultCallback adapt(final SecurityResultCallback callback) {
        return callback == null ? null : new com.security.check.SecurityResultCallback() {
            @Override
            public void onResult() {
                callback.onAbnormal();
            }
        };
    }
}
