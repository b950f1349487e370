/*
 * Stand-in for AndPermission's Permission (not served by any registry): the permission groups.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    public static final class Group {
        /** Camera. */
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        /** Location. */
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        /** Microphone. */
        public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
        /** Storage. */
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
