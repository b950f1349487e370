/*
 * Stand-in for the com.security.check library (not served by any registry). Each detection is a
 * small real check (true means abnormal, and then the callback is called):
 * detectInContext - the device is an emulator or rooted;
 * detectInApp - the installed app is marked debuggable (a release build never is);
 * detectProcess - a hooking framework is loaded in the process;
 * detectSystem - a debugger is attached;
 * detectPackage - the given package is not the one this app runs as.
 */
package com.security.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class SecurityDetector {
    private static final SecurityDetector INSTANCE = new SecurityDetector();
    private Context context;

    private SecurityDetector() {
    }

    public static SecurityDetector getInstance() {
        return INSTANCE;
    }

    public boolean detectInContext(Context context, SecurityResultCallback callback) {
        remember(context);
        return report(SecurityChecker.isEmulator(context, null) || SecurityChecker.isRooted(), callback);
    }

    public boolean detectInApp(Context context, SecurityResultCallback callback) {
        remember(context);
        ApplicationInfo info = context.getApplicationInfo();
        return report(info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, callback);
    }

    public boolean detectProcess(SecurityResultCallback callback) {
        return report(SecurityChecker.checkRuntime(), callback);
    }

    public boolean detectSystem(SecurityResultCallback callback) {
        return report(SecurityChecker.checkApp(context), callback);
    }

    /** Compared with the package of the context given to an earlier detection, if any. */
    public boolean detectPackage(String packageName, SecurityResultCallback callback) {
        boolean abnormal = packageName == null
                || (context != null && !packageName.equals(context.getPackageName()));
        return report(abnormal, callback);
    }

    private void remember(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static boolean report(boolean abnormal, SecurityResultCallback callback) {
        if (abnormal && callback != null) {
            callback.onResult();
        }
        return abnormal;
    }
}
