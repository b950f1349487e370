/*
 * Caches raw server pages of customer visit records in the khbf_data table of the shared chat
 * database helper, keyed by customer id and page number. Callers can look up a page, test whether
 * it exists, store one, or drop every page of a customer.
 */
package com.ixlevel.work.khbf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;

/**
 * 客户拜访记录的本地缓存（khbf_data 表）：按客户编号和页码保存服务器返回的一页原文
 */
public class KhBfDao {

	private ChatDatabaseHelper dbHelper;

	public KhBfDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 客户某一页的缓存原文，没有时为 null
	 */
	public String findResult(String khid, int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cs = db.query("khbf_data", new String[]{"data"}, "id = ? and page = ?",
				new String[]{khid, String.valueOf(page)}, null, null, null);
		try {
			// If more than one row matches, only the first one is read.
			if (cs.moveToFirst()) {
				return cs.getString(0);
			}
			return null;
		} finally {
			// Closed in finally, so the cursor is released on both return paths.
			cs.close();
		}
	}

	/**
	 * 客户的某一页是否已有缓存
	 */
	public boolean exists(String khid, int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cs = db.query("khbf_data", new String[]{"page"}, "id = ? and page = ?",
				new String[]{khid, String.valueOf(page)}, null, null, null);
		try {
			return cs.getCount() > 0;
		} finally {
			cs.close();
		}
	}

	/**
	 * 保存客户的一页，返回新行的编号，失败时为 -1
	 */
	public long insert(String khid, String result, int page) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", khid);
		values.put("data", result);
		values.put("page", page);
		// A plain insert: it does not replace an existing row for the same id and page.
		return db.insert("khbf_data", null, values);
	}

	/**
	 * 删除客户的全部缓存页
	 */
	public int deleteByKhid(String khid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("khbf_data", "id = ?", new String[]{khid});
	}
}
