/*
 * Builds a menu of subordinate-work screens from the logged-in user's feature configuration and
 * opens the chosen one. initLogic keeps only the children of the 下属工作 feature whose names appear
 * in SCREENS. onItemClick starts a screen directly, or, for attendance records and customer
 * visits, first opens SelectSubordinateUser for a result. onActivityResult then passes the picked
 * user on to the attendance or visit screen.
 */
package com.ixlevel.work.subordinate_task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.domain.FeaturesVo;
import com.ixlevel.work.khbf.KhBfFindActivity;
import com.ixlevel.work.kq.WorkKQMainActivity;
import com.ixlevel.work.subordinate_task.adapter.FeatureMenuAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下属工作：按功能配置中“下属工作”的子功能显示菜单，点击打开对应界面。
 * 考勤记录和客户拜访先选择一个下属。
 */
public class SubordinateTaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 有界面的子功能 */
	private static final List<String> SCREENS = Arrays.asList("考勤记录", "日考勤报表", "信息采集记录", "客户拜访", "工作日报记录");
	/**
	 * Request codes that tell onActivityResult which screen to open after a subordinate is picked.
	 */
	private static final int SELECT_FOR_KQ = 1;
	private static final int SELECT_FOR_KHBF = 2;

	private ListView listView;

	@Override
	protected void initViews() {
		setContentView(R.layout.subordinate_task_layout);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initLogic() {
		List<FeaturesVo> menu = new ArrayList<FeaturesVo>();
		List<FeaturesVo> features = BaseApplication.getInstance().getFeatures();
		// No feature configuration yields an empty menu rather than an error.
		if (features != null) {
			for (FeaturesVo feature : features) {
				// Only the children of the 下属工作 entry are considered; a null children list is
				// skipped.
				if ("下属工作".equals(feature.getFeature()) && feature.getChildren() != null) {
					for (FeaturesVo child : feature.getChildren()) {
						// Drops children that have no screen here, so a configured but unhandled
						// feature never appears in the menu.
						if (SCREENS.contains(child.getFeature())) {
							menu.add(child);
						}
					}
				}
			}
		}
		listView.setAdapter(new FeatureMenuAdapter(context, menu));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches on the feature's display name, so it must match the SCREENS strings exactly;
		// an unmatched name does nothing.
		String name = ((FeaturesVo) parent.getItemAtPosition(position)).getFeature();
		if ("考勤记录".equals(name)) {
			startActivityForResult(new Intent(context, SelectSubordinateUser.class), SELECT_FOR_KQ);
		} else if ("客户拜访".equals(name)) {
			startActivityForResult(new Intent(context, SelectSubordinateUser.class), SELECT_FOR_KHBF);
		} else if ("日考勤报表".equals(name)) {
			startActivity(new Intent(context, DailyAttendanceReportActivity.class));
		} else if ("信息采集记录".equals(name)) {
			startActivity(new Intent(context, XsgzXxcjFindActivity.class));
		} else if ("工作日报记录".equals(name)) {
			startActivity(new Intent(context, XsgzGzrbFindActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection or a missing result opens nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Intent intent;
		if (requestCode == SELECT_FOR_KQ) {
			intent = new Intent(context, WorkKQMainActivity.class);
			intent.putExtra("xsgz", true);
		} else if (requestCode == SELECT_FOR_KHBF) {
			intent = new Intent(context, KhBfFindActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("name", data.getStringExtra("name"));
		} else {
			// An unknown request code opens nothing.
			return;
		}
		// Both branches reach here, so the picker's data extra goes to either screen as username;
		// the visit screen also receives name and type 1.
		intent.putExtra("username", data.getStringExtra("data"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
