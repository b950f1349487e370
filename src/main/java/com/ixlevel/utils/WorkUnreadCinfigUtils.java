/*
 * Keeps per-user unread counters for work push types in a SharedPreferences file named after the
 * login name. getInstance rebuilds the singleton whenever the current login name differs from the
 * one it was built for. Reads and writes therefore go to the file of the login name seen at the
 * last getInstance call.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevel.base.BaseApplication;

import java.util.Map;

/**
 * 工作模块未读数配置：每个推送类型的未读数按键保存在当前登录用户的配置文件中。
 * "push_unread_count_shen_qing_" 开头的各类申请的未读数同时计入 "push_unread_count_shen_pi"（我的审批），
 * 总数中不重复计算。
 */
public class WorkUnreadCinfigUtils {

	private static final String SUB_KEY_PREFIX = "push_unread_count_shen_qing_";

	private static WorkUnreadCinfigUtils instance;
	private static String instanceUser;

	private SharedPreferences preferences;

	private WorkUnreadCinfigUtils(Context context, String loginName) {
		// A null login name gives a file whose name starts with the text "null", by Java string
		// concatenation.
		preferences = context.getSharedPreferences(loginName + "_work_unread", Context.MODE_PRIVATE);
	}

	public static synchronized WorkUnreadCinfigUtils getInstance(Context context) {
		String loginName = BaseApplication.getInstance().getLoginName();
		// The null-aware comparison rebuilds the instance when the user changes, including a
		// switch to or from having no login name.
		if (instance == null || (loginName != null ? !loginName.equals(instanceUser) : instanceUser != null)) {
			instance = new WorkUnreadCinfigUtils(context.getApplicationContext(), loginName);
			instanceUser = loginName;
		}
		return instance;
	}

	public int getUnreadCount(String key) {
		return preferences.getInt(key, 0);
	}

	public void clearUnreadKey(String key) {
		preferences.edit().remove(key).apply();
	}

	/**
	 * 未读数减去 count，最小为 0
	 */
	public void decrementUnreadCount(String key, int count) {
		// Clamped at zero: a stored 2 decremented by 5 is written as 0.
		int value = Math.max(0, getUnreadCount(key) - count);
		preferences.edit().putInt(key, value).apply();
	}

	/**
	 * 全部未读数
	 */
	public int getTotalUnreadCount() {
		int total = 0;
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getKey().startsWith(SUB_KEY_PREFIX)) {
				// Sub-type keys are skipped because their counts are already inside the approval
				// total. An approval count of 3 that includes a sub-type count of 2, plus another
				// key at 1, gives 4, not 6.
				continue;
			}
			// Only integer values are summed; a preference stored with any other type is ignored.
			if (entry.getValue() instanceof Integer) {
				total += (Integer) entry.getValue();
			}
		}
		return total;
	}
}
