/*
 * Stores and reads temporarily saved work-report pages as rows of the gzrb_data table, keyed by an
 * integer page number with the content held as a string. All methods go through the shared
 * ChatDatabaseHelper instance obtained in the constructor, and close releases it. Each operation
 * first checks that the database is open and otherwise falls back to 0, null or false.
 */
package com.ixlevel.work.gzrb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ixlevel.chat.db.ChatDatabaseHelper;

/**
 * 工作日报暂存数据的数据库操作
 */
public class GzRbDao implements BaseColumns {
	private ChatDatabaseHelper dbHelper;

	public GzRbDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	public void close() {
		dbHelper.releaseInstance();
	}

	/**
	 * Always inserts a new row; returns the row id from insert, which SQLite reports as -1 on
	 * failure, or 0 when the database was not open.
	 */
	public synchronized long savePage(int page, String data) {
		long rowID = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("data", data);
			values.put("page", page);
			rowID = db.insert("gzrb_data", null, values);
		}
		return rowID;
	}

	/**
	 * 清空所有工作日报暂存数据
	 * @return 删除的条数
	 */
	public int clearAll() {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			count = db.delete("gzrb_data", null, null);
		}
		return count;
	}

	/**
	 * Reads the data column of the first row matching the page; the query has no ordering, so if
	 * one page has several rows, which one comes back is not fixed. Returns null when nothing
	 * matches, on an exception, or when the database is closed.
	 */
	public String loadPage(int page) {
		String result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String selection = "page = ? ";
			String[] selectionArgs = { String.valueOf(page) };
			Cursor cursor = db.query("gzrb_data", null, selection,
					selectionArgs, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						result = cursor.getString(cursor.getColumnIndex("data"));
						return result;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed on every path, including the early return from inside
					// the try block.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs the same query as loadPage but only checks whether any row exists for the page.
	 */
	public boolean hasPage(int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String selection = "page = ? ";
			String[] selectionArgs = { String.valueOf(page) };
			Cursor cursor = db.query("gzrb_data", null, selection,
					selectionArgs, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return false;
	}
}
