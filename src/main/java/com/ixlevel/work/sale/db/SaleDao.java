/*
 * Caches raw order-list responses in sale_data, one row per order type and page number. saveOrders
 * inserts a row, and getOrders returns the text of the first row matching a type and page.
 * hasOrders tells whether such a row exists, and deleteOrders drops every page of one type.
 * saveOrders does not replace an existing row, so saving the same page twice leaves two rows.
 */
package com.ixlevel.work.sale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;

/**
 * 订单列表的缓存（sale_data 表）：每种订单类型每页一行，保存服务器返回的原文
 */
public class SaleDao {

	private static final String TABLE = "sale_data";

	private ChatDatabaseHelper dbHelper;

	public SaleDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 是否已缓存该类型的这一页
	 */
	public boolean hasOrders(int type, int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		// Only whether a row exists matters here. The data column is requested but never read.
		Cursor cursor = db.query(TABLE, new String[] { "data" }, "type = ? and page = ?",
				new String[] { String.valueOf(type), String.valueOf(page) }, null, null, null);
		try {
			// moveToFirst is true when at least one row matches the type and page.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 缓存一页订单
	 */
	public synchronized void saveOrders(String result, int page, int type) {
		// This method takes page before type, while the other methods take type first.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("data", result);
		values.put("page", page);
		db.insert(TABLE, null, values);
	}

	/**
	 * 删除该类型缓存的全部页，返回删除的条数
	 */
	public synchronized int deleteOrders(int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		// Returns the number of rows removed. For example, three cached pages of type 1 return 3.
		return db.delete(TABLE, "type = ?", new String[] { String.valueOf(type) });
	}

	/**
	 * 缓存的一页订单原文，没有时为 null
	 */
	public String getOrders(int type, int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursor = db.query(TABLE, new String[] { "data" }, "type = ? and page = ?",
				new String[] { String.valueOf(type), String.valueOf(page) }, null, null, null);
		try {
			// When several rows match, the one returned is whichever comes first, since the query
			// sets no order.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
