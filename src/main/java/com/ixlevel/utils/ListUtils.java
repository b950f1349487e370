/*
 * Null-safe list size: null counts as 0, otherwise List.size() is returned.
 */
package com.ixlevel.utils;

import java.util.List;

/**
 * 列表相关的工具类
 */
public class ListUtils {
    /**
     * 计算列表长度
     * @param lst
     *      列表变量
     * @return
     *      列表长度
     */
    public static <V> int sizeOf(List<V> lst) {
        return lst == null ? 0 : lst.size();
    }
}
