/*
 * Shows one user's details, looked up by the user_id extra. The local contact table is tried
 * first, then the application's in-memory user map. Missing data leaves the views unset.
 */
package com.ixlevel.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.jiuzhouxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户详情：显示 user_id 对应用户的头像、姓名、账号和部门。
 */
public class UserShowActivity extends BaseActivity {

	private String userId;
	private ImageView headImage;
	private TextView nameText;
	private TextView loginText;
	private TextView deptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read before super.onCreate, so userId is already set if the base class runs
		// the init methods from there.
		userId = getIntent().getStringExtra("user_id");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_user_show);
	}

	@Override
	protected void initListeners() {
		headImage = (ImageView) findViewById(R.id.iv_user_head);
		nameText = (TextView) findViewById(R.id.tv_user_name);
		loginText = (TextView) findViewById(R.id.tv_user_login);
		deptText = (TextView) findViewById(R.id.tv_user_dept);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		// The account text shows the raw id even when no user is found. A null or empty id stops
		// here, before any lookup.
		loginText.setText(userId);
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		// UserDao matches the id against both its login and username columns.
		User user = UserDao.getInstance(getApplicationContext()).getUser(userId);
		if (user == null) {
			user = BaseApplication.getInstance().getUserMap().get(userId);
		}
		if (user == null) {
			return;
		}
		nameText.setText(user.getName() != null ? user.getName() + "" : "");
		deptText.setText(user.getF_dept() != null ? user.getF_dept() + "" : "");
		// The head path is appended to a fixed server prefix. When the path is empty the image
		// view keeps whatever its layout shows.
		if (!TextUtils.isEmpty(user.getF_Head())) {
			ImageLoader.getInstance().displayImage("http://www.oa-portal.example/oa" + user.getF_Head(), headImage);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
