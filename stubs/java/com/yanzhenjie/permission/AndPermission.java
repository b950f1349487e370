/*
 * Stand-in for AndPermission (not served by any registry): checks Android runtime permissions and
 * requests the missing ones, then calls the granted or the denied action (see PermissionRequest).
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class AndPermission {

    public static boolean hasPermissions(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    public static Options with(FragmentActivity activity) {
        return new Options(activity);
    }

    public static Options with(Fragment fragment) {
        return new Options(fragment.getActivity());
    }

    /** The permissions among these that are not granted. */
    static List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** with(...): picks the kind of request; only runtime permissions are asked for here. */
    public static final class Options {
        private final FragmentActivity activity;

        Options(FragmentActivity activity) {
            this.activity = activity;
        }

        public Runtime runtime() {
            return new Runtime(activity);
        }
    }

    /** runtime(): takes the permissions, one by one or as groups. */
    public static final class Runtime {
        private final FragmentActivity activity;

        Runtime(FragmentActivity activity) {
            this.activity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(activity, permissions);
        }

        public PermissionRequest permission(String[]... groups) {
            List<String> all = new ArrayList<String>();
            for (String[] group : groups) {
                for (String permission : group) {
                    if (!all.contains(permission)) {
                        all.add(permission);
                    }
                }
            }
            return new PermissionRequest(activity, all.toArray(new String[0]));
        }
    }
}
