/*
 * Snapshot of one row of the download table, read by column name. Fields are package-private for
 * DownloadManager. mFileName holds the local path, and mTotalBytes is -1 while the size is
 * unknown.
 */
package com.ixlevel.download;

import android.database.Cursor;

/**
 * 下载表中的一条下载任务
 */
class DownloadInfo {
    long mId;
    String mUri;
    String mFileName;
    String mTitle;
    String mDescription;
    String mPackage;
    int mVisibility;
    int mStatus;
    long mTotalBytes;
    long mCurrentBytes;

    /**
     * Reads the cursor's current row; the caller positions the cursor and closes it.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
     */
    static DownloadInfo fromCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.mId = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads._ID));
        info.mUri = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_URI));
        info.mFileName = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_DATA));
        info.mTitle = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_TITLE));
        info.mDescription = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_DESCRIPTION));
        info.mPackage = cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_NOTIFICATION_PACKAGE));
        info.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.COLUMN_VISIBILITY));
        info.mStatus = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
        info.mTotalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.COLUMN_TOTAL_BYTES));
        info.mCurrentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(Downloads.COLUMN_CURRENT_BYTES));
        return info;
    }
}
