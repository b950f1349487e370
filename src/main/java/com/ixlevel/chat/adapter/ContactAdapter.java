/*
 * Static helper that wipes the local contact list both in the database and in the application's
 * in-memory user map.
 */
package com.ixlevel.chat.adapter;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.UserDao;

/**
 * 通讯录联系人数据
 */
public class ContactAdapter {

	/**
	 * 删除本地通讯录：数据库中的联系人和内存中的联系人
	 */
	public static void clearCache() {
		BaseApplication app = BaseApplication.getInstance();
		UserDao.getInstance(app).clear();
		app.setUserMap(null);
	}
}
