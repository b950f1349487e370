/*
 * Singleton data access for the local contact table, stored in the database DbHelper provides.
 * Each call fetches the writable database again. User objects map to columns through toValues and
 * back through fromCursor, which use the same column set. Reads and writes synchronize on the
 * single instance; the alias methods delegate to synchronized ones.
 */
package com.ixlevel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.domain.User;
import com.ixlevel.utils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通讯录（表 uers），在当前登录用户的数据库中。
 */
public class UserDao {
	private static final String TABLE = "uers";
	private static UserDao instance;
	private Context context;

	private UserDao(Context context) {
		this.context = context;
	}

	public static synchronized UserDao getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so the long-lived singleton does not keep an Activity
			// alive.
			instance = new UserDao(context.getApplicationContext());
		}
		return instance;
	}

	private SQLiteDatabase writable() {
		return DbHelper.getInstance(context).getDatabase().getWritableDatabase();
	}

	/**
	 * 用新的联系人替换整个通讯录
	 */
	public synchronized void saveContactList(List<User> users) {
		// The delete and the inserts share one transaction, so either the whole list is replaced
		// or nothing changes. A null list simply empties the table.
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			if (users != null) {
				for (User user : users) {
					// replace overwrites a row that conflicts on a unique constraint instead of
					// failing the whole batch.
					db.replace(TABLE, null, toValues(user));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存（或更新）一组联系人
	 */
	public synchronized void saveUsers(List<User> users) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Unlike saveContactList, this method has no null check, so users must not be null.
			for (User user : users) {
				db.replace(TABLE, null, toValues(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 所有联系人，key：用户名
	 */
	public synchronized Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = writable().query(TABLE, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = fromCursor(cursor);
				// Keyed by username; if two rows share a username, the row read last wins.
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	public Map<String, User> getUserMap() {
		return getContactList();
	}

	/**
	 * 按登录名查找联系人，没有时返回 null
	 */
	public synchronized User getUser(String login) {
		if (login == null) {
			return null;
		}
		// The value may match either the login or the username column. If several rows match, the
		// first is returned.
		Cursor cursor = writable().query(TABLE, null, "login = ? or username = ?",
				new String[]{login, login}, null, null, null);
		try {
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public User getUserById(String login) {
		return getUser(login);
	}

	public User findUser(String login) {
		return getUser(login);
	}

	/**
	 * 某个部门的联系人
	 */
	public synchronized List<User> getUsersByDept(long deptId) {
		List<User> users = new ArrayList<User>();
		Cursor cursor = writable().query(TABLE, null, "dept_id = ?",
				new String[]{String.valueOf(deptId)}, null, null, "name");
		try {
			while (cursor.moveToNext()) {
				users.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	/**
	 * 清空通讯录
	 */
	public synchronized void clear() {
		writable().delete(TABLE, null, null);
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("login", user.getLogin());
		values.put("name", user.getName());
		values.put("dept", user.getF_dept());
		values.put("head", user.getF_Head());
		values.put("dept_id", user.getDeptId());
		return values;
	}

	private User fromCursor(Cursor c) {
		// Columns are looked up by name, so they must match the names toValues writes.
		User user = new User(c.getString(c.getColumnIndex("username")));
		user.setNick(c.getString(c.getColumnIndex("nick")));
		user.setLogin(c.getString(c.getColumnIndex("login")));
		user.setName(c.getString(c.getColumnIndex("name")));
		user.setF_dept(c.getString(c.getColumnIndex("dept")));
		user.setF_Head(c.getString(c.getColumnIndex("head")));
		user.setDeptId(c.getLong(c.getColumnIndex("dept_id")));
		return user;
	}
}
