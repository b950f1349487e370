/*
 * Stand-in for HelloDaemon's DaemonEnv (not served by any registry): remembers the context, the
 * work service and its wake-up interval, and starts the service with that context.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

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

    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        if (context == null) {
            throw new IllegalStateException("DaemonEnv.initialize has not been called");
        }
        context.startService(new Intent(context, serviceClass));
    }
}
