/*
 * The applications menu (我的申请), opened from the work hub's 申请 entry. It lists the children of
 * the user's 申请 feature (from get_features), one row per kind of application, and a tap opens
 * FenjiuQingJiaMainActivity with that kind's "type": 0 leave, 1 matter, 2 expense, 3 goods
 * payment, 5 price, 6 business trip.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.domain.FeaturesVo;
import com.ixlevel.work.shenqing.adapter.ShenQingListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的申请的主要入口的界面
 */
public class FenjiuShenQingMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private Button addButton;
	private TextView titleView;
	private ListView listView;
	/**
	 * One map per listed kind, holding the "title" and "message" keys that ShenQingListAdapter
	 * reads; initLogic fills it once, and the adapter is given this same list.
	 */
	private ArrayList<HashMap<String, String>> items;
	private ShenQingListAdapter adapter;

	@Override
	protected void initViews() {
		setContentView(R.layout.fenjiu_shenqing_main_layout);
	}

	@Override
	protected void initListeners() {
		addButton = (Button) findViewById(R.id.btn_add);
		// The shared layout's add button is hidden, so this menu offers only the listed kinds and
		// no add action.
		addButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的申请");
	}

	@Override
	protected void loadData() {
		// Row taps go to onItemClick below, which reads the tapped row's map back through the
		// adapter.
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initLogic() {
		items = new ArrayList<HashMap<String, String>>();
		FeaturesVo shenQingFeature = null;
		// Only the first top-level feature named 申请 is used; when the feature list is null or has
		// no such entry, items stays empty and an empty adapter is still set.
		List<FeaturesVo> features = BaseApplication.getInstance().getFeatures();
		if (features != null) {
			for (FeaturesVo feature : features) {
				if ("申请".equals(feature.getFeature())) {
					shenQingFeature = feature;
					break;
				}
			}
		}
		if (shenQingFeature != null && shenQingFeature.getChildren() != null) {
			for (FeaturesVo vo : shenQingFeature.getChildren()) {
				// A child whose name getType does not know (result -1) gets no row, so every row's
				// title maps to a real type when tapped; e.g. a child named 请假申请 gives 0 and is
				// kept.
				if (getType(vo.getFeature()) < 0) {
					continue;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", vo.getFeature());
				map.put("message", "提交和查看" + vo.getFeature());
				items.add(map);
			}
		}
		adapter = new ShenQingListAdapter(context, items);
		listView.setAdapter(adapter);
	}

	/**
	 * 申请种类对应 FenjiuQingJiaMainActivity 的 type，未知的种类为 -1
	 */
	private int getType(String title) {
		if ("请假申请".equals(title)) {
			return 0;
		} else if ("事项申请".equals(title)) {
			return 1;
		} else if ("费用申请".equals(title)) {
			return 2;
		} else if ("货款申请".equals(title)) {
			return 3;
		} else if ("价格申请".equals(title)) {
			return 5;
		} else if ("出差申请".equals(title)) {
			return 6;
		}
		// No title maps to type 4, so that value is never sent from this menu.
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The type is worked out again from the row's title rather than stored in the map, so the
		// sent value always matches the name shown.
		HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, FenjiuQingJiaMainActivity.class);
		intent.putExtra("type", getType(map.get("title")));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {

	}
}
