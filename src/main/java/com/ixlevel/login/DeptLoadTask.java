/*
 * Login task that fetches the department tree over HTTP and replaces the local department table
 * with it. handle posts a progress message with what 1000 when a Handler is given. It then issues
 * a GET with the RequestVo's url and params and maps the reply text to a TaskStateVo. The replies
 * fail and noexist give ERROR, nodata empties the stored departments and succeeds, and any other
 * text is parsed first, then stored.
 */
package com.ixlevel.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixlevel.chat.db.DeptDao;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.utils.DbHelper;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 登录后加载部门树并保存到本地
 */
public class DeptLoadTask implements TaskHandler<TaskStateVo> {
	private static final String TAG = "DeptLoadTask";

	private RequestVo requestVo;
	private Context context;

	public DeptLoadTask(RequestVo requestVo, Context context) {
		this.requestVo = requestVo;
		this.context = context;
	}

	@Override
	public TaskStateVo handle(TaskStateVo data, Handler handler) {
		if (handler != null) {
			Message msg = handler.obtainMessage(1000);
			msg.obj = "正在加载部门数据...";
			handler.sendMessage(msg);
		}
		// The result starts as ERROR, so it reports failure unless a callback overwrites it before
		// it is returned.
		final TaskStateVo resultVo = new TaskStateVo();
		resultVo.state = TaskState.ERROR;
		resultVo.msg = "获取部门数据失败！";
		NetworkUtils.getSyncClient().get(requestVo.url, requestVo.params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					String s = new String(body, "UTF-8");
					if (s.equals("fail")) {
						resultVo.state = TaskState.ERROR;
						resultVo.msg = "获取部门数据失败！";
					} else if (s.equals("noexist")) {
						resultVo.state = TaskState.ERROR;
						resultVo.msg = "您的手机没有注册";
					} else if (s.equals("nodata")) {
						saveDepts(null);
						resultVo.state = TaskState.SUCCESS;
						resultVo.msg = "没有部门数据";
					} else {
						// The parse result is discarded, so parsing only checks the text. If it
						// throws, saveDepts is skipped and the old rows stay, while the result
						// reports a parse error.
						requestVo.jsonParser.parseJSON(s);
						saveDepts(s);
						resultVo.state = TaskState.SUCCESS;
						resultVo.msg = "加载部门数据成功！";
					}
				} catch (Exception e) {
					LogUtils.logError(TAG, "部门数据解析错误" + e.getMessage());
					resultVo.state = TaskState.ERROR;
					resultVo.msg = "解析服务器数据错误！";
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
				resultVo.state = TaskState.ERROR;
				resultVo.msg = "获取部门数据失败" + statusCode;
			}
		});
		return resultVo;
	}

	private void saveDepts(String json) {
		DbHelper.getInstance(context).getDatabase();
		DeptDao dao = new DeptDao(context);
		// Old rows are cleared first in both cases, so a nodata reply (json null) leaves the table
		// empty rather than keeping earlier departments.
		dao.clearDepts();
		if (json != null) {
			dao.saveDeptJson(json);
		}
	}
}
