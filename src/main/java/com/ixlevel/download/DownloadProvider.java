/*
 * Backs the downloads table with a SQLite database and exposes it as a content provider. query,
 * insert, update and delete each work on that one table, whatever uri is passed in. After any
 * write that changes rows, changed() notifies observers of Downloads.CONTENT_URI and hands a fresh
 * snapshot of every row to DownloadNotifier. Cursors returned by query are registered on that same
 * URI, so they hear about every such change. The helper and the notifier are created in onCreate
 * and must exist before any other call.
 */
package com.ixlevel.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixlevel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载表（Downloads.CONTENT_URI）。每次变化通知观察者，并交给 DownloadNotifier 更新下载通知。
 */
public class DownloadProvider extends ContentProvider {

    /**
     * Opens downloads.db at schema version 1 and creates the table the first time the file is
     * opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows inserted without these values get visibility 0, total_bytes -1 and
            // current_bytes 0. AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + Downloads.TABLE_NAME + " ("
                    + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Downloads.COLUMN_URI + " TEXT, "
                    + Downloads.COLUMN_DATA + " TEXT, "
                    + Downloads.COLUMN_TITLE + " TEXT, "
                    + Downloads.COLUMN_DESCRIPTION + " TEXT, "
                    + Downloads.COLUMN_NOTIFICATION_PACKAGE + " TEXT, "
                    + Downloads.COLUMN_VISIBILITY + " INTEGER DEFAULT 0, "
                    + Downloads.COLUMN_STATUS + " INTEGER, "
                    + Downloads.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                    + Downloads.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper dbHelper;
    private DownloadNotifier notifier;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // The listener only logs whatever value the notifier reports.
        notifier = new DownloadNotifier(getContext(), new ProgressListener() {
            @Override
            public void onProgress(long progress) {
                LogUtils.logDebug("DownloadProvider", "没有正在下载的任务：" + progress);
            }
        });
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(Downloads.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
        // The cursor is registered on the table URI rather than the uri argument, so the
        // notifyChange in changed() reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), Downloads.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert(Downloads.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure. The caller then gets null and no change is
        // announced.
        if (id < 0) {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(Downloads.TABLE_NAME, selection, selectionArgs);
        // When no rows match, nothing changed, so observers and the notifier are left alone.
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(Downloads.TABLE_NAME, values, selection, selectionArgs);
        if (count > 0) {
            changed();
        }
        return count;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
        // The notifier always receives the whole table, not just the rows that changed. For
        // example, updating one row in a table of three still passes three DownloadInfo objects.
        List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
        Cursor cursor = dbHelper.getReadableDatabase().query(Downloads.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                downloads.add(DownloadInfo.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        // Locking on the notifier keeps snapshots from reaching it at the same time when writes
        // arrive on several provider threads at once.
        synchronized (notifier) {
            notifier.onDownloadsChanged(downloads);
        }
    }
}
