/*
 * Login task that fetches the user's feature configuration and keeps it in three places: the raw
 * JSON list and the parsed FeaturesVo list go to BaseApplication, and each FLAGS key gets a
 * boolean preference. That boolean tells whether a feature with the mapped display name is
 * present. Its fields come from setters, and all three must be set before handle or execute. A
 * noexist reply counts as SUCCESS with obj FALSE, so TaskQueue goes on to the next task while the
 * caller can still see the FALSE.
 */
package com.ixlevel.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.work.domain.FeaturesVo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取用户的功能配置，保存功能列表并写入各功能开关（function_*）。
 * 成功时 obj 为 Boolean：用户在服务器上是否仍然有效。
 */
public class LoginTaskManager implements TaskHandler<TaskStateVo> {
	private static final String TAG = "LoginTaskManager";

	/** 功能开关 -> 功能名称 */
	private static final Map<String, String> FLAGS = new LinkedHashMap<String, String>();

	static {
		// LinkedHashMap keeps this insertion order, and the flags are written in that order.
		FLAGS.put("function_KaoQing", "考勤");
		FLAGS.put("function_khbf", "客户拜访");
		FLAGS.put("function_lbs", "定位");
		// 读取的地方用的就是带空格的名字
		FLAGS.put("function_wo_shu_ju_tong_ji ", "我的数据统计");
		FLAGS.put("function_bm_shu_ju_tong_ji", "部门数据统计");
	}

	private SharedPreferences.Editor editor;
	private Context context;
	private RequestVo requestVo;

	public void setEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setRequestVo(RequestVo requestVo) {
		this.requestVo = requestVo;
	}

	/**
	 * Gives the same result as handle and has the same precondition that the setters ran first.
	 */
	public TaskStateVo execute(TaskStateVo data, Handler handler) {
		return handle(data, handler);
	}

	@Override
	public TaskStateVo handle(TaskStateVo data, Handler handler) {
		if (handler != null) {
			Message msg = handler.obtainMessage(1000);
			msg.obj = "正在加载功能配置...";
			handler.sendMessage(msg);
		}
		// The result starts as ERROR and is returned as the callbacks leave it.
		final TaskStateVo resultVo = new TaskStateVo();
		resultVo.state = TaskState.ERROR;
		resultVo.msg = "获取功能配置失败！";
		// requestVo is read without a null check, so setRequestVo must have been called, or this
		// throws NullPointerException.
		NetworkUtils.getSyncClient().get(requestVo.url, requestVo.params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					String s = new String(body, "UTF-8");
					LogUtils.logDebug(TAG, "功能配置：" + s);
					if (s.equals("fail")) {
						resultVo.state = TaskState.ERROR;
						resultVo.msg = "获取功能配置失败！";
					} else if (s.equals("noexist")) {
						resultVo.state = TaskState.SUCCESS;
						resultVo.msg = "您的手机没有注册";
						resultVo.obj = Boolean.FALSE;
					} else {
						List<FeaturesVo> features;
						// nodata counts as an empty list. [] is what gets saved, so every flag
						// below is written false rather than left at its old value.
						if (s.equals("nodata")) {
							s = "[]";
							features = new ArrayList<FeaturesVo>();
						} else {
							@SuppressWarnings("unchecked")
							List<FeaturesVo> parsed = (List<FeaturesVo>) requestVo.jsonParser.parseJSON(s);
							features = parsed;
						}
						BaseApplication.getInstance().saveFunctions(s);
						BaseApplication.getInstance().setFeatures(features);
						// A flag is true only if some feature equals the mapped name exactly. For
						// example, a list holding only 考勤 sets function_KaoQing true and the other
						// four false.
						for (Map.Entry<String, String> flag : FLAGS.entrySet()) {
							editor.putBoolean(flag.getKey(), hasFeature(features, flag.getValue()));
						}
						// The commit happens only after the features are stored. An exception
						// while parsing or saving skips it, so the old flag values stay.
						editor.commit();
						resultVo.state = TaskState.SUCCESS;
						resultVo.msg = "加载功能配置成功！";
						resultVo.obj = Boolean.TRUE;
					}
				} catch (Exception e) {
					LogUtils.logError(TAG, "功能配置解析错误" + e.getMessage());
					resultVo.state = TaskState.ERROR;
					resultVo.msg = "解析服务器数据错误！";
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				resultVo.state = TaskState.ERROR;
				resultVo.msg = "获取功能配置失败" + statusCode;
			}
		});
		return resultVo;
	}

	/**
	 * Linear, case-sensitive scan. A null list, or a FeaturesVo whose feature is null, never
	 * matches.
	 */
	private static boolean hasFeature(List<FeaturesVo> features, String name) {
		if (features == null) {
			return false;
		}
		for (FeaturesVo vo : features) {
			if (name.equals(vo.getFeature())) {
				return true;
			}
		}
		return false;
	}
}
