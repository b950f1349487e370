/*
 * Stores the department tree as one JSON string in dept_user and reads it back. Saving appends a
 * row and loadDeptJson returns only the first row, so a tree saved without clearDepts first is not
 * what it returns.
 */
package com.ixlevel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.utils.LogUtils;

public class DeptDao {

	private ChatDatabaseHelper dbHelper;
	public DeptDao(Context context){
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}
	
	/**
	 * 保存部门树Json字符串
	 * @param json
	 */
	public long saveDeptJson(String json){
		long _id = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("json_data", json);
			// insert returns the new row id, or -1 if the insert fails. The value 0 comes back
			// only when the database is not open.
			_id = db.insert("dept_user", null, values);
		}
		return _id;
	}
	
	
	/**
	 * 清空部门表
	 */
	public int clearDepts(){
		int number = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// A null where clause deletes every row, and the return value is the number of rows
			// removed.
			number = db.delete("dept_user", null, null);
		}
		return number;
	}
	

	/**
	 * 获取部门树
	 */
	public String loadDeptJson(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			// No ordering is requested. Returns null when the table is empty, when the read fails,
			// or when the database is not open.
			Cursor cursor = db.query("dept_user", null, null, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("json_data");
					String jsonStr = cursor.getString(index);
					return jsonStr;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.log("DeptDao", "部门查询出现错误" + e.getMessage());
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	
	
}
