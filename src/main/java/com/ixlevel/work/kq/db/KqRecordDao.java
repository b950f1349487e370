/*
 * Stores, reads and deletes cached attendance pages in the kq_data table through the shared
 * ChatDatabaseHelper, keyed by a month string in kqlx and a page number. The save and delete
 * methods are synchronized on the DAO instance; the read methods are not. Saving inserts without
 * removing an existing row for the same month and page, and reads take the first matching row, so
 * replacing a month means calling deleteRecordData before saving its pages again.
 */
package com.ixlevel.work.kq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;

/**
 * 考勤记录暂存数据的数据库操作：kq_data 表中按月份（如 2024年5月，存在 kqlx 列）和页码保存服务器返回的一页数据
 */
public class KqRecordDao {
    private ChatDatabaseHelper dbHelper;

    public KqRecordDao(Context context) {
        dbHelper = ChatDatabaseHelper.getInstance(context);
    }

    public void close() {
        // Releases the helper's shared instance; call it once this DAO is no longer used.
        dbHelper.releaseInstance();
    }

    /**
     * 保存一页考勤记录
     */
    public synchronized long saveRecordData(String date, String data, int page) {
        // Stays 0 if the database is not open, while insert itself returns -1 on failure.
        long rowID = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("kqlx", date);
            values.put("data", data);
            values.put("page", page);
            rowID = db.insert("kq_data", null, values);
        }
        return rowID;
    }

    /**
     * 删除某月的所有暂存数据
     */
    public synchronized int deleteRecordData(String date) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Returns the number of rows removed, which is 0 for a month with no stored pages.
            count = db.delete("kq_data", "kqlx = ?", new String[]{date});
        }
        return count;
    }

    /**
     * 读取某月某页的暂存数据，没有时返回 null
     */
    public String getRecordData(String date, int page) {
        String result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Both the month and the page must match; only the data column is fetched, and only
            // the first row is read.
            Cursor cursor = db.query("kq_data", new String[]{"data"}, "kqlx = ? and page = ?",
                    new String[]{date, String.valueOf(page)}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading throws.
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 某月某页是否已有暂存数据
     */
    public boolean hasRecordData(String date, int page) {
        // Reads the whole stored text just to test whether it exists.
        return getRecordData(date, page) != null;
    }
}
