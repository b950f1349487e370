/*
 * Caches customer types in khlx_table through the shared ChatDatabaseHelper. saveAll replaces
 * every row inside one transaction, and findAll reads them back sorted by _id, mapping service_id
 * and type onto the id and text fields of KhLxVo.
 */
package com.ixlevel.work.khda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.khda.domain.KhLxVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户类型缓存（khlx_table：service_id 为类型 id，type 为名称）
 */
public class KhLxDao {

	private ChatDatabaseHelper dbHelper;

	public KhLxDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 以服务器返回的类型替换缓存
	 */
	public synchronized void saveAll(List<KhLxVo> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			// Clearing and reinserting in one transaction means a failure rolls back and leaves
			// the earlier types intact, while a null list simply empties the table.
			db.delete("khlx_table", null, null);
			if (list != null) {
				for (KhLxVo vo : list) {
					ContentValues values = new ContentValues();
					values.put("service_id", vo.id);
					values.put("type", vo.text);
					db.insert("khlx_table", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 全部缓存的客户类型，按保存顺序；没有时为空列表
	 */
	public List<KhLxVo> findAll() {
		List<KhLxVo> list = new ArrayList<KhLxVo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return list;
		}
		Cursor cursor = db.query("khlx_table", null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				KhLxVo vo = new KhLxVo();
				vo.id = cursor.getString(cursor.getColumnIndex("service_id"));
				vo.text = cursor.getString(cursor.getColumnIndex("type"));
				list.add(vo);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return list;
	}

	public List<KhLxVo> queryAll() {
		return findAll();
	}
}
