/*
 * Shows the app name and current version. The layout is set in initViews, the version label is
 * looked up in initListeners, and initLogic fills it with the version name read through
 * DeviceUtils2.
 */
package com.ixlevel.activity;

import android.view.View;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;

/**
 * 关于我们：应用名称和当前版本。
 */
public class AboutActivity extends BaseActivity {

	private TextView versionText;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initListeners() {
		versionText = (TextView) findViewById(R.id.tv_about_version);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		// For a version name of 1.2 the label reads "当前版本 V1.2".
		versionText.setText(String.format("当前版本 V%s", DeviceUtils2.getVersionName(this)));
	}

	@Override
	public void onClick(View v) {
	}
}
