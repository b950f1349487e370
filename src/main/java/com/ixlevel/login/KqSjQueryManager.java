/*
 * Login task that fetches the user's attendance times. It stores the raw reply under kq_sj in the
 * given preferences editor and passes the parsed KqDateVo to AttendanceUtils.saveKqDates. Like the
 * other login tasks, it posts a progress message with what 1000, starts from an ERROR result and
 * lets the HTTP callbacks overwrite it.
 */
package com.ixlevel.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ixlevel.domain.KqDateVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.utils.AttendanceUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 获取用户的考勤时间，保存并设置考勤提醒
 */
public class KqSjQueryManager implements TaskHandler<TaskStateVo> {
	private static final String TAG = "KqSjQueryManager";

	private RequestVo requestVo;
	private Context context;
	private SharedPreferences.Editor editor;

	public KqSjQueryManager(RequestVo requestVo, Context context, SharedPreferences.Editor editor) {
		this.requestVo = requestVo;
		this.context = context;
		this.editor = editor;
	}

	@Override
	public TaskStateVo handle(TaskStateVo data, Handler handler) {
		if (handler != null) {
			Message msg = handler.obtainMessage(1000);
			msg.obj = "正在加载考勤时间...";
			handler.sendMessage(msg);
		}
		// Stays ERROR unless a callback changes it before handle returns.
		final TaskStateVo resultVo = new TaskStateVo();
		resultVo.state = TaskState.ERROR;
		resultVo.msg = "获取考勤时间失败！";
		NetworkUtils.getSyncClient().get(requestVo.url, requestVo.params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					String s = new String(body, "UTF-8");
					LogUtils.logDebug(TAG, "考勤时间：" + s);
					if (s.equals("fail")) {
						resultVo.state = TaskState.ERROR;
						resultVo.msg = "获取考勤时间失败！";
						// Returning here stores nothing, so a fail reply keeps the previous kq_sj
						// value.
						return;
					}
					KqDateVo vo;
					// nodata and noexist both end as SUCCESS: an empty KqDateVo is passed on, and
					// kq_sj is overwritten with the empty string.
					if (s.equals("nodata") || s.equals("noexist")) {
						vo = new KqDateVo();
						s = "";
					} else {
						vo = (KqDateVo) requestVo.jsonParser.parseJSON(s);
					}
					// The preference is committed before saveKqDates runs. If saveKqDates throws,
					// kq_sj is already updated but the result still reports a parse error.
					editor.putString("kq_sj", s);
					editor.commit();
					AttendanceUtils.saveKqDates(context, vo);
					resultVo.state = TaskState.SUCCESS;
					resultVo.msg = "加载考勤时间成功！";
				} catch (Exception e) {
					LogUtils.logError(TAG, "考勤时间解析错误" + e.getMessage());
					resultVo.state = TaskState.ERROR;
					resultVo.msg = "解析服务器数据错误！";
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				resultVo.state = TaskState.ERROR;
				resultVo.msg = "获取考勤时间失败" + statusCode;
			}
		});
		return resultVo;
	}
}
