package com.ixlevel.work.shenpi;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.fragment.ChuChaiSearchFragment;
import com.ixlevel.work.shenpi.fragment.HuoKuanShenPiFindFragment;
import com.ixlevel.work.shenpi.fragment.JiaGeShenPiFindFragment;
import com.ixlevel.work.shenpi.fragment.ShenPiFeiYongFindFragment;
import com.ixlevel.work.shenpi.fragment.ShiXiangShenPiFragment;

/**
 * 审批功能的列表界面
 *
 */
public class FenjiuShenPiListActivity extends BaseActivity {
	// 界面的头部部分
	private TextView titleView;
	private Button addButton;
	// 类型，请假审批、事项审批、费用审批、货款审批、出差审批、促销审批、价格审批
	private int type = 0;
	// 碎片实例
	private BaseFragment fragment;

	@Override
	protected void initViews() {
		setContentView(R.layout.fenjiu_shenqing_show_list_layout);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initLogic() {
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
			case 0:
				titleView.setText("请假审批");
				fragment = ShiXiangShenPiFragment.newInstance(1);
				break;
			case 1:
				titleView.setText("事项审批");
				fragment = ShiXiangShenPiFragment.newInstance(0);
				break;
			case 2:
				titleView.setText("费用审批");
				fragment = new ShenPiFeiYongFindFragment();
				break;
			case 3:
				titleView.setText("货款审批");
				fragment = new HuoKuanShenPiFindFragment();
				break;
			case 4:
				titleView.setText("出差审批");
				fragment = new ChuChaiSearchFragment();
				break;
			case 5:
				titleView.setText("促销审批");
				break;
			case 6:
				titleView.setText("价格审批");
				fragment = new JiaGeShenPiFindFragment();
				break;
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.ll_content, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View view) {

	}

}
