/*
 * Stand-in for Blankj's utilcode Utils (not served by any registry): holds the application that
 * the other utilcode stand-ins work with.
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    public static void init(Application application) {
        if (application != null) {
            app = application;
        }
    }

    public static Application getApp() {
        if (app == null) {
            throw new IllegalStateException("Utils.init has not been called");
        }
        return app;
    }
}
