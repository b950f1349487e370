/*
 * Shows the usage guide layout and has no listeners, data or logic of its own.
 */
package com.ixlevel.activity;

import android.view.View;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 操作指南：各功能的使用说明。
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
	}

	@Override
	public void onClick(View v) {
	}
}
