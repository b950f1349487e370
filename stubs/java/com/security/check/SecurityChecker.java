/*
 * Stand-in for the com.security.check library (not served by any registry). Small real checks of
 * the device, each answered from what the device shows (true means abnormal):
 * emulator build properties, an su binary or test-keys build (root), a hooking framework loaded in
 * the process (runtime), a debugger attached (app). The other package, com.security.detect, uses
 * these too.
 */
package com.security.check;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.blankj.utilcode.util.DeviceUtils;

import java.io.File;

public final class SecurityChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/bin/failsafe/su", "/system/sd/xbin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS"};

    /** Emulator build properties; the callback gets the properties looked at. */
    public static boolean isEmulator(Context context, SecurityCallback callback) {
        if (callback != null) {
            callback.onInfo(deviceInfo());
        }
        return DeviceUtils.isEmulator();
    }

    /** An su binary on the device, or a build signed with test keys. */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A hooking framework's classes can be loaded in this process. */
    public static boolean checkRuntime() {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException | LinkageError e) {
                // not present
            }
        }
        return false;
    }

    /** A debugger is attached to the app, or it waits for one. */
    public static boolean checkApp(Context context) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    public static String deviceInfo() {
        return "brand=" + Build.BRAND + ", manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL
                + ", product=" + Build.PRODUCT + ", device=" + Build.DEVICE + ", hardware=" + Build.HARDWARE
                + ", fingerprint=" + Build.FINGERPRINT + ", tags=" + Build.TAGS + ", sdk=" + Build.VERSION.SDK_INT;
    }
}
