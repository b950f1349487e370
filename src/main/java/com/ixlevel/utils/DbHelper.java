/*
 * Holds the application context for per-login storage: a SharedPreferences file and the
 * ChatDatabaseHelper, both keyed by BaseApplication's current login name. Because the name is read
 * on each call, switching users changes which preferences file and database are used without
 * recreating this singleton.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.ChatDatabaseHelper;

/**
 * 当前登录用户的本地数据：通讯录标志，以及按登录名打开的数据库（ChatDatabaseHelper）。
 */
public class DbHelper {
	private static DbHelper instance;
	private Context context;

	private DbHelper(Context context) {
		this.context = context;
	}

	public static synchronized DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		// For login name u1 the file is u1_functionConfig, so each user keeps a separate flag.
		return context.getSharedPreferences(BaseApplication.getInstance().getLoginName()
				+ "_functionConfig", Context.MODE_PRIVATE);
	}

	/**
	 * 上次保存的通讯录标志，没有时为 null
	 */
	public String getUserFlag() {
		return prefs().getString("user_flag", null);
	}

	/**
	 * 保存服务器的通讯录标志
	 */
	public void saveUserFlag(String flagGuid) {
		// commit writes synchronously before it returns.
		prefs().edit().putString("user_flag", flagGuid).commit();
	}

	/**
	 * 当前登录名的数据库。登录名变了以后关闭上一个用户的数据库，打开新用户的。
	 */
	public synchronized ChatDatabaseHelper getDatabase() {
		ChatDatabaseHelper helper = ChatDatabaseHelper.getInstance(context);
		String dbName = BaseApplication.getInstance().getLoginName() + ".db";
		// When the open helper belongs to another login (say u1.db while the current name gives
		// u2.db), it is released and getInstance is asked again.
		if (!dbName.equals(helper.getDatabaseName())) {
			helper.releaseInstance();
			helper = ChatDatabaseHelper.getInstance(context);
		}
		return helper;
	}

	/**
	 * 关闭当前用户的数据库
	 */
	public synchronized void close() {
		ChatDatabaseHelper.getInstance(context).releaseInstance();
	}
}
