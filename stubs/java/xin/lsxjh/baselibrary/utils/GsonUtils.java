/*
 * Stand-in for the maker's base library (xin.lsxjh.baselibrary, not served by any registry): JSON
 * through Gson.
 */
package xin.lsxjh.baselibrary.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
