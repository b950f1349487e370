/*
 * Shows the offline map screen layout and does nothing else; it has no listeners, data loading or
 * logic.
 */
package com.ixlevel.activity;

import android.view.View;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 离线地图：启动时传 isbind=false，不绑定核心服务。
 */
public class DownOffBaiduMapActivity extends BaseActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_down_off_map);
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
