/*
 * Stand-in for Huawei's HMS agent (not served by any registry): remembers the application it was
 * initialized with; HMUtils connects and asks for the push token.
 */
package com.huawei.android.hms.agent;

import android.app.Application;

public final class HMSAgent {
    static Application application;

    /** True when an application was given. */
    public static boolean init(Application app) {
        application = app;
        return app != null;
    }
}
