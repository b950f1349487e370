/*
 * Lets the signed-in user change their password. initViews sets the layout, and initListeners
 * looks up the views in that layout and routes the button to onClick, so it depends on initViews
 * having run first. submit checks the inputs locally, posts the old and new password with the
 * login name, and shows a progress dialog that both response callbacks dismiss. On a success
 * result it stores the new password through ImManager and closes the screen. Any other result
 * leaves the screen open so the user can try again.
 */
package com.ixlevel.work;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 修改密码：原密码、新密码、确认新密码，提交到服务器；成功后保存新密码并关闭。
 */
public class ResetPasswordActivity extends BaseActivity {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button submitButton;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_reset_password);
	}

	@Override
	protected void initListeners() {
		oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
		submitButton = (Button) findViewById(R.id.btn_reset_password);
		// The activity itself is the click listener; onClick reacts only to this button's id.
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reset_password) {
			submit();
		}
	}

	private void submit() {
		// All three inputs are trimmed, so leading or trailing spaces never reach the server or
		// the comparison below.
		String oldPassword = oldPasswordEdit.getText().toString().trim();
		final String newPassword = newPasswordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtils.show(getApplicationContext(), "请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			ToastUtils.show(getApplicationContext(), "请输入新密码");
			return;
		}
		// An empty new password was rejected above, so this check only compares two non-empty
		// trimmed values.
		if (!newPassword.equals(confirmPassword)) {
			ToastUtils.show(getApplicationContext(), "两次输入的新密码不一致");
			return;
		}
		// Checked before the dialog is shown, so no dialog is left open when offline.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(getApplicationContext(), "网络不可用，请检查网络连接");
			return;
		}
		showProgressDialog("正在修改密码...");
		RequestParams params = new RequestParams();
		// The account comes from the application's stored login name, not from this screen.
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("pwd", oldPassword);
		params.put("newpwd", newPassword);
		// The request path comes from a string resource appended to a fixed base address.
		String url = "http://www.company.example/oa" + getString(R.string.update_password);
		NetworkUtils.getHttpClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgressDialog();
				try {
					// A missing "result" key throws JSONException and ends in the generic failure
					// toast, while a missing "msg" becomes an empty string.
					JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
					String result = json.getString("result");
					String msg = json.optString("msg");
					if ("success".equals(result)) {
						// 记住的密码跟着改
						ImManager.getInstance().savePassword(newPassword);
						ToastUtils.show(getApplicationContext(), "密码修改成功");
						// Only the success branch closes the screen.
						finish();
					} else {
						ToastUtils.show(getApplicationContext(), "密码修改失败：" + msg);
					}
				} catch (JSONException e) {
					ToastUtils.show(getApplicationContext(), "密码修改失败");
				} catch (UnsupportedEncodingException e) {
					ToastUtils.show(getApplicationContext(), "密码修改失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgressDialog();
				// Non-success HTTP responses and network errors both land here with the status
				// code shown.
				ToastUtils.show(getApplicationContext(), "请求失败！ code：" + statusCode);
			}
		});
	}
}
