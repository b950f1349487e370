/*
 * Stand-in for HelloDaemon's DaemonEnv (not served by any registry): remembers the context, the
 * work service and its wake-up interval; the service is started through a.a(Class).
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;

public final class DaemonEnv {
    static Context context;
    static Class<? extends Service> serviceClass;
    static int wakeUpInterval;

    public static void initialize(Context app, Class<? extends Service> workService, Integer intervalMs) {
        context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        serviceClass = workService;
        if (intervalMs != null) {
            wakeUpInterval = intervalMs;
        }
    }
}
