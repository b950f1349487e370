/*
 * Loads the department tree JSON saved in the local database and parses it with DeptParser into a
 * static list. An empty string or a parse failure leaves the list null. The method is static and
 * synchronized, so concurrent loads run one at a time.
 */
package com.ixlevel.chat.adapter;

import android.text.TextUtils;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.DeptDao;
import com.ixlevel.chat.domain.DeptVo;
import com.ixlevel.chat.parser.DeptParser;
import com.ixlevel.utils.DbHelper;
import com.ixlevel.utils.LogUtils;

import java.util.List;

/**
 * 内存中的组织机构树，从本地保存的部门树读取
 */
public class OrgTreeCache {
	private static List<DeptVo> depts;

	/**
	 * 从本地数据库读取部门树
	 */
	public static synchronized void load() {
		BaseApplication app = BaseApplication.getInstance();
		DbHelper.getInstance(app).getDatabase();
		String json = new DeptDao(app).loadDeptJson();
		if (TextUtils.isEmpty(json)) {
			depts = null;
			return;
		}
		try {
			depts = new DeptParser().parseJson(json);
		} catch (Exception e) {
			LogUtils.logError("OrgTreeCache", "部门树解析失败" + e.getMessage());
			depts = null;
		}
	}
}
