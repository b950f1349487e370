/*
 * Stand-in for HelloDaemon (not served by any registry), under the short name the callers use:
 * a(Class) starts the given service with the context that DaemonEnv.initialize received.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;

public final class a {
    public static void a(Class<? extends Service> serviceClass) {
        if (DaemonEnv.context == null) {
            throw new IllegalStateException("DaemonEnv.initialize has not been called");
        }
        DaemonEnv.context.startService(new Intent(DaemonEnv.context, serviceClass));
    }
}
