/*
 * Stand-in for AndPermission's Permission (not served by any registry), under the short name some
 * callers use: d_2.a is Permission.Group.
 */
package com.yanzhenjie.permission;

public final class d_2 {
    public static final class a {
        public static final String[] b = Permission.Group.b;
        public static final String[] d = Permission.Group.d;
        public static final String[] e = Permission.Group.e;
        public static final String[] i = Permission.Group.i;
    }
}
