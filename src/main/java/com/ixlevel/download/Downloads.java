/*
 * Holds the provider's authority, content URI, table name, column names and the status codes kept
 * in the status column. The class only carries constants and cannot be instantiated.
 */
package com.ixlevel.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 下载表（DownloadProvider）的地址、字段和状态值。
 * 状态：190 等待，192 下载中，193 暂停，200 成功，412 失败（界面按这些值显示按钮）。
 */
public final class Downloads implements BaseColumns {

    public static final String AUTHORITY = "com.ixlevel.jiuzhouxing.downloads";

    /**
     * Every cursor the provider returns is registered on this URI, and every write that changes
     * rows notifies it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    public static final String TABLE_NAME = "downloads";

    /** 下载地址 */
    public static final String COLUMN_URI = "uri";
    /** 本地文件路径 */
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";

    /**
     * These values are stored in COLUMN_STATUS. DownloadProvider itself never reads or checks
     * them.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 412;

    /**
     * The private constructor stops anyone creating an instance of a constants-only class.
     */
    private Downloads() {
    }
}
