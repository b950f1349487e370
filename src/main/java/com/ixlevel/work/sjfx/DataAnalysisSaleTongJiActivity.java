/*
 * Hosts a DingDanTongJiFragment that ranks orders by amount, picked by the "type" intent extra. A
 * search button tells the fragment to run its query. initLogic builds the fragment and sets the
 * title, and loadData wires up the button.
 */
package com.ixlevel.work.sjfx;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.dingdanTongji.fragment.DingDanTongJiFragment;

/**
 * 销售统计详情页面 销售统计
 */
public class DataAnalysisSaleTongJiActivity extends BaseActivity {
	private TextView titleView;
	private Button searchButton;

	private DingDanTongJiFragment fragment;

	private int type = 0;// 查询类型

	private boolean isBm = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Relies on initLogic having already created the fragment.
			fragment.search();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		type = getIntent().getIntExtra("type", 0);
		isBm = getIntent().getBooleanExtra("isBm", false);
		// Types 0, 1 and 2 rank by product, customer and salesperson, and each passes isBm on. Any
		// other value leaves fragment null and the title unchanged.
		switch (type) {
		case 0:
			fragment = DingDanTongJiFragment.newInstance(0, isBm);
			titleView.setText("商品订单金额排名");
			break;
		case 1:
			fragment = DingDanTongJiFragment.newInstance(1, isBm);
			titleView.setText("客户订单金额排名");
			break;
		case 2:
			fragment = DingDanTongJiFragment.newInstance(2, isBm);
			titleView.setText("业务员订单金额排名");
			break;
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).show(fragment)
				.commit();
	}

	@Override
	protected void loadData() {
		searchButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (Button) findViewById(R.id.search);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.sale_tong_ji_layout);
	}

}
