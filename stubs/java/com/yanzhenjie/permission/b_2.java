/*
 * Stand-in for AndPermission (not served by any registry), under the short name some callers use:
 * a(context, permissions) is hasPermissions, a(activity) is with(activity).
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public final class b_2 {
    public static boolean a(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    public static AndPermission.Options a(FragmentActivity activity) {
        return AndPermission.with(activity);
    }
}
