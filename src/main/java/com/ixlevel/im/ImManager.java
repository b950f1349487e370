/*
 * Process-wide singleton that drives the Hyphenate chat client and keeps the login state around
 * it. The username, password, remember-password flag and auto-login flag live in the im_manager
 * SharedPreferences. Contacts, the settings model and the notifier are created lazily and kept in
 * memory. init should run first with a Context, but prefs() and context() fall back to
 * BaseApplication.appContext, so the getters also work before init. logout turns auto-login off,
 * so the next init does not log in again.
 */
package com.ixlevel.im;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM 管理：聊天登录、记住密码、自动登录、消息提醒设置、联系人和提醒器。
 * 登录名、密码和开关保存在 SharedPreferences 中，联系人只在内存中，需要时从 UserDao 读取。
 */
public class ImManager {

	private static final String TAG = "ImManager";
	private static final String PREFS_NAME = "im_manager";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_REMEMBER_PASSWORD = "remember_password";
	private static final String KEY_AUTO_LOGIN = "auto_login";

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static ImManager instance = new ImManager();

	private Context appContext;
	private SharedPreferences preferences;
	private ImModel model;
	private ImNotifier notifier;
	/**
	 * 联系人，key：登录名
	 */
	private Map<String, User> contactList;
	private String sessionKey;
	/**
	 * 前台的 activity，后进的在最前
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	private ImManager() {
	}

	public static ImManager getInstance() {
		return instance;
	}

	/**
	 * 在主进程启动时调用一次。上次登录后设置了自动登录的，重新登录聊天。
	 */
	public synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		EMClient.getInstance().init(appContext);
		// Logs in only when auto-login is on and the client has no earlier session. If auto-login
		// is off, or a session already exists, no login is attempted.
		if (isAutoLogin() && !EMClient.getInstance().isLoggedInBefore()) {
			startChatService();
		}
	}

	/**
	 * 是否已登录聊天
	 */
	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	/**
	 * 用当前登录名和保存的密码登录聊天
	 */
	public void startChatService() {
		// Credentials come from preferences. A missing password is passed on as null, while a
		// missing or empty username skips the login entirely.
		String username = getCurrentUserName();
		String password = getPassword();
		if (TextUtils.isEmpty(username)) {
			return;
		}
		EMClient.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtils.logInfo(TAG, "聊天登录成功");
				// Groups and conversations are loaded into the client only after the login
				// succeeds.
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
			}

			@Override
			public void onError(int code, String message) {
				LogUtils.logError(TAG, "聊天登录失败：" + code + " " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 退出聊天。退出后不再自动登录，会话令牌和联系人清空。
	 *
	 * @param unbindToken 是否解绑推送
	 * @param callback 可以为 null
	 */
	public void logout(boolean unbindToken, final EMCallBack callback) {
		// Auto-login is cleared before the SDK call, so it stays off even if the logout fails.
		setAutoLogin(false);
		sessionKey = null;
		EMClient.getInstance().logout(unbindToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Contacts are dropped on both success and error, and the next getContactList
				// reloads them from UserDao.
				contactList = null;
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				contactList = null;
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	public synchronized ImModel getModel() {
		if (model == null) {
			// Built on first use with whatever context() returns. Before init, that is the
			// application context from BaseApplication.
			model = new ImModel(context());
		}
		return model;
	}

	/**
	 * 同 getModel，考勤闹钟读取提醒开关时用这个名字
	 */
	public ImModel getSettings() {
		return getModel();
	}

	public synchronized ImNotifier getNotifier() {
		if (notifier == null) {
			notifier = new ImNotifier(context(), getModel());
		}
		return notifier;
	}

	public void pushActivity(Activity activity) {
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				// Inserting at index 0 keeps the newest activity first. An activity that is
				// already in the list is neither added twice nor moved.
				activityList.add(0, activity);
			}
		}
	}

	public void popActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/**
	 * 联系人列表；内存中没有时从数据库读取
	 */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			// If UserDao returns a null map, it is replaced by an empty HashMap, so callers never
			// get null. The cached map itself is returned, so edits to it last until logout or
			// setContactList replaces it.
			contactList = UserDao.getInstance(context()).getUserMap();
		}
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	/**
	 * @param contacts 传 null 清空联系人
	 */
	public synchronized void setContactList(Map<String, User> contacts) {
		// Passing null makes the next getContactList reload the contacts from the database.
		contactList = contacts;
	}

	/**
	 * init 之前（或其他进程中）用应用的 context
	 */
	private synchronized SharedPreferences prefs() {
		if (preferences == null) {
			// Opened lazily here when init has not run. Either way, reads and writes go to the
			// same preferences file.
			preferences = context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private Context context() {
		return appContext != null ? appContext : BaseApplication.appContext;
	}

	public String getCurrentUserName() {
		return prefs().getString(KEY_USERNAME, null);
	}

	public void setCurrentUserName(String username) {
		// commit writes synchronously, so the value is stored by the time this returns.
		prefs().edit().putString(KEY_USERNAME, username).commit();
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void savePassword(String password) {
		prefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getPassword() {
		return prefs().getString(KEY_PASSWORD, null);
	}

	public void setRememberPassword(boolean remember) {
		prefs().edit().putBoolean(KEY_REMEMBER_PASSWORD, remember).commit();
	}

	public boolean isRememberPassword() {
		return prefs().getBoolean(KEY_REMEMBER_PASSWORD, false);
	}

	public void setAutoLogin(boolean autoLogin) {
		prefs().edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
	}

	public boolean isAutoLogin() {
		return prefs().getBoolean(KEY_AUTO_LOGIN, false);
	}
}
