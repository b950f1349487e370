/*
 * Caches the product list in the product_data table of the shared chat database helper. saveAll
 * inserts every given product in one transaction without removing earlier rows, so replacing the
 * cache takes deleteAll followed by saveAll. queryAll reads every row back, in rowid order, into
 * new ProductVo objects. getAll and getAllProducts return queryAll, clearAll calls deleteAll, and
 * save and insertAll call saveAll.
 */
package com.ixlevel.work.sale.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品缓存（product_data 表）：服务器的商品列表（get_all_products）保存在本地，列表界面先读本地
 */
public class ProductDao {

	private static final String TABLE = "product_data";

	private ChatDatabaseHelper dbHelper;

	public ProductDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 全部缓存的商品，按保存顺序；没有时为空列表
	 */
	public List<ProductVo> queryAll() {
		List<ProductVo> list = new ArrayList<ProductVo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A database that is not open yields an empty list rather than an error.
		if (!db.isOpen()) {
			return list;
		}
		// Sorted by rowid, so products come back in the order they were inserted.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				ProductVo vo = new ProductVo();
				// Only pid, name, spec, description, unit and price are stored. num, kcnum and the
				// other fields come back with their Java defaults, so num is 0.
				vo.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				vo.setProductName(cursor.getString(cursor.getColumnIndex("productName")));
				vo.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
				vo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				vo.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
				vo.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
				list.add(vo);
			}
		} finally {
			// Closed in finally, so the cursor is released even when a column read throws.
			cursor.close();
		}
		return list;
	}

	public List<ProductVo> getAll() {
		return queryAll();
	}

	public List<ProductVo> getAllProducts() {
		return queryAll();
	}

	/**
	 * 删除全部缓存的商品
	 */
	public synchronized void deleteAll() {
		// deleteAll and saveAll both synchronize on this DAO object, so a delete and a save on the
		// same instance run one after the other.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE, null, null);
		}
	}

	public void clearAll() {
		deleteAll();
	}

	/**
	 * 保存商品（追加到缓存中）
	 */
	public synchronized void saveAll(List<ProductVo> products) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null list or a database that is not open means nothing is written.
		if (!db.isOpen() || products == null) {
			return;
		}
		// An exception inside the loop skips setTransactionSuccessful, so endTransaction rolls
		// back every row of this call.
		db.beginTransaction();
		try {
			for (ProductVo vo : products) {
				ContentValues values = new ContentValues();
				values.put("pid", vo.getPid());
				values.put("productName", vo.getProductName());
				values.put("spec", vo.getSpec());
				values.put("description", vo.getDescription());
				values.put("unit", vo.getUnit());
				values.put("price", vo.getPrice());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void save(List<ProductVo> products) {
		saveAll(products);
	}

	public void insertAll(List<ProductVo> products) {
		saveAll(products);
	}
}
