/*
 * Refreshes the locally stored contact list as one TaskHandler step. handle posts a progress
 * message, then uses isFlagChanged to ask the server whether its contact-list flag differs from
 * the one stored locally. Only when it does, or when no current user is loaded, does handle clear
 * the contact cache and download the list. saveUsers stores the flag, fills in each user's names
 * and index letter, and adds two fixed entries; cacheUsers writes the result to the database and
 * republishes the in-memory map. Both requests go through a synchronous client, so resultVo is
 * complete when handle returns.
 */
package com.ixlevel.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hyphenate.util.HanziToPinyin;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.adapter.ContactAdapter;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.utils.DbHelper;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.work.subordinate_task.parser.UserListParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.xjh.location.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ServerRequest implements TaskHandler<TaskStateVo> {

	private String msId;
	private String url;
	private UserListParser userParser = new UserListParser();
	/**
	 * Shared by handle and saveUsers: the callbacks and saveUsers write into this instance, and
	 * saveUsers returns the same object that handle then returns.
	 */
	private TaskStateVo resultVo;
	private Context context;
	/**
	 * Set by isFlagChanged and persisted by saveUsers. It stays null, or keeps a previous call's
	 * value, when the server reply has no flagGuid key, and saveUsers stores whatever it holds.
	 */
	private String flagGuid = null;

	/**
	 * setMsId, setContext and setUrl must be called before handle: url and msId build the contact
	 * request, and context opens both local databases.
	 */
	public void setMsId(String msId) {
		this.msId = msId;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public TaskStateVo handle(TaskStateVo vo, Handler handler) {
		// The handler is optional; when one is supplied, it receives message 1000 carrying a
		// loading notice before any network work starts.
		if (handler != null) {
			Message msg = handler.obtainMessage(1000);
			msg.obj = "正在加载通讯录...";
			handler.sendMessage(msg);
		}
		// A fresh result is created on each call, so a previous call's state never carries over.
		resultVo = new TaskStateVo();
		//判断标志是否更变
		SyncHttpClient client = NetworkUtils.getSyncClient();
		// This must run before saveUsers, because it records the flagGuid that saveUsers persists.
		boolean hasFlagChanged = isFlagChanged(client);
		boolean hasNoUsers = (BaseApplication.getInstance().loadCurrentUser() == null);
		// The list is reloaded when no current user is loaded or the flag moved; otherwise the
		// cached list stays and the task reports success without a second request.
		if (hasNoUsers || hasFlagChanged) {
			//1,删除本地通讯录
			ContactAdapter.clearCache();
			//2.加载网络通讯录数据
			RequestParams params = new RequestParams();
			params.put("msid", msId);
			// SyncHttpClient runs the request and these callbacks on the calling thread before get
			// returns, so resultVo is already filled when handle returns it.
			client.get(url,params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					try {
						String s = new String(body, "UTF-8");
						LogUtils.logError("LoadUsersTaskHanlder", "获取通讯结果："+ s);
						// The body is checked against fixed reply words before parsing: fail and
						// noexist are errors, nodata saves an empty list, and anything else is
						// parsed as the user list.
						if (s.equals("fail")) {
							resultVo.state = TaskHandler.TaskState.ERROR;
							resultVo.msg = "获取数据失败！";
						} else if (s.equals("nodata")) {
							resultVo.state = TaskHandler.TaskState.SUCCESS;
							resultVo.msg = "没有数据";
							// With null, saveUsers stores only the two fixed entries and
							// overwrites state and msg with its own success values.
							resultVo = saveUsers(null);
						} else if (s.equals("noexist")) {
							resultVo.state = TaskHandler.TaskState.ERROR;
							resultVo.msg = "您的手机没有注册";
						} else {
							try {
								List<User> datas = userParser.parse(s);
								resultVo = saveUsers(datas);
							} catch (Exception e) {
								e.printStackTrace();
								resultVo.state = TaskHandler.TaskState.ERROR;
								resultVo.msg = "解析服务器数据错误！";
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
					if (body != null) {
						try {
							LogUtils.logError("LoadUsersTaskHanlder",
									"获取用户数据失败msg：" + new String(body, "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					
					// The status code is appended to the message, so a 500 reply yields the
					// failure text followed by 500.
					resultVo.state = TaskHandler.TaskState.ERROR;
					resultVo.msg = "获取数据失败" + statusCode;
				}
			});
		} else {
			resultVo.state = TaskHandler.TaskState.SUCCESS;
			resultVo.msg = "更新通讯录成功！";
		}
		return resultVo;
	}
	/**
	 * 获取通讯录通知标志是否改变
	 */
	private boolean isFlagChanged(SyncHttpClient client) {
		// A one-element array lets the anonymous callback set the answer; the synchronous client
		// ensures it is set before the return below.
		final boolean[] hasChanged = {false};
		// With no client, no request is made and the flag counts as unchanged.
		if (client == null) {
			return hasChanged[0];
		}
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		String url ="http://www.company.example/oa/EP_SystemSettings/mobile/SendUserBdFlag.aspx";
		client.get(url ,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					String json = new String(body, "UTF-8");
					Logger.log((Object) ("用户标志是："+json));
					JSONObject obj = new JSONObject(json);
					if (obj.has("flagGuid")) {
						flagGuid = obj.getString("flagGuid");
						String localFlagGuid = DbHelper.getInstance(context).getUserFlag();
						// The flag counts as changed when nothing is stored locally yet or the
						// stored value differs; an equal value leaves it false.
						if (TextUtils.isEmpty(localFlagGuid) || !localFlagGuid.equals(flagGuid)) {
							hasChanged[0] = true;
						}
					} else {
						hasChanged[0] = false;
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				LogUtils.logError("LoadUsersTaskHanlder", "获取用户标志发生错误"+statusCode);
				// A failed flag request counts as changed, so handle falls back to downloading the
				// list.
				hasChanged[0] = true;
			}
		});
		return hasChanged[0];
	}
	
	private TaskStateVo saveUsers(List<User> datas) {
		// The flag is saved before the list, so the next isFlagChanged compares against this
		// download.
		DbHelper.getInstance(context).saveUserFlag(flagGuid);
		if (datas == null) {
			datas = new ArrayList<User>();
		}
		// Username takes the login and nick takes the display name, so assignHeader prefers that
		// name for the index letter.
		for (User user : datas) {
			user.setUsername(user.getLogin());
			user.setNick(user.getName());
			assignHeader(user.getLogin(), user);
		}
		// Two fixed entries with empty headers are appended after the users; for an empty reply,
		// the saved list holds just these two.
		User returnUser = new User("item_new_friends");
		returnUser.setUsername("item_new_friends");
		returnUser.setNick("申请与通知");
		returnUser.setHeader("");
		datas.add(returnUser);
		// 添加群聊
		User group = new User("item_groups");
		group.setUsername("item_groups");
		group.setNick("群聊");
		group.setHeader("");
		datas.add(group);
		cacheUsers(datas);//存入内存中
		
		resultVo.state = TaskHandler.TaskState.SUCCESS;
		resultVo.msg = "更新通讯录成功！";
		return resultVo;
	}

	/**
	 * The list is written through UserDao and then read back, so the application map holds what
	 * the database returned rather than the input list.
	 */
	private Map<String, User> cacheUsers(List<User> datas) {
		UserDao.getInstance(context).saveContactList(datas);
		Map<String, User> userlist = UserDao.getInstance(context).getContactList();
		BaseApplication.getInstance().setUserMap(userlist);
		return userlist;
	}

	/**
	 * 设置联系人的header属性（首字母）
	 */
	private void assignHeader(String username, User user) {
		// Nick wins over username; saveUsers sets both, so the username is used only when the name
		// is empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character goes through HanziToPinyin, and the first letter of
			// its first result is uppercased; anything outside a to z after lowercasing, such as a
			// symbol, becomes #.
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

}
