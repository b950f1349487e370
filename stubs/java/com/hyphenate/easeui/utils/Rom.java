/*
 * Stand-in for the Hyphenate easeui Rom helper (not served by any registry): whether the device
 * runs Huawei's EMUI, from its build properties.
 */
package com.hyphenate.easeui.utils;

import android.os.Build;

public final class Rom {
    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
