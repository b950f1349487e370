/*
 * Shows the device identifier and the maker and model, which the system administrator needs before
 * this phone can log in. initListeners finds the two labels, and initLogic fills them from
 * DeviceUtils2 and android.os.Build.
 */
package com.ixlevel.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;

/**
 * 手机注册：显示本机串号和型号，交给系统管理员登记后才能登录。
 */
public class RegisterPhoneActivity extends BaseActivity {

	private TextView imeiText;
	private TextView modelText;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_register_phone);
	}

	@Override
	protected void initListeners() {
		imeiText = (TextView) findViewById(R.id.tv_register_imei);
		modelText = (TextView) findViewById(R.id.tv_register_model);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		imeiText.setText(DeviceUtils2.getImei(getApplicationContext()));
		// Joined with one space, for example a maker "Xiaomi" and model "MI 8" give "Xiaomi MI 8".
		modelText.setText(Build.MANUFACTURER + " " + Build.MODEL);
	}

	@Override
	public void onClick(View v) {
	}
}
