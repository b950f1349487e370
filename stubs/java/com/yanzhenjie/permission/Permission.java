/*
 * Stand-in for AndPermission's Permission (not served by any registry). The callers name the
 * permission groups by their short names: b camera, d location, e microphone, i storage.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
    public static final class Group {
        /** Camera. */
        public static final String[] b = {Manifest.permission.CAMERA};
        /** Location. */
        public static final String[] d = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        /** Microphone. */
        public static final String[] e = {Manifest.permission.RECORD_AUDIO};
        /** Storage. */
        public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
