/*
 * Shows the user's work entries as a grid and opens the matching screen on tap. SCREENS maps each
 * feature name to its Activity. refresh keeps, in the order the application returns them, only the
 * features that have an entry there. The names list is both the ArrayAdapter's data and the lookup
 * used on click, so a grid position maps straight to a name and then to a screen. processLogic
 * must create the adapter before refresh can do anything.
 */
package com.ixlevel.work;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.domain.FeaturesVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作台：按用户的功能配置（get_features 的保存结果）显示功能入口，点击打开对应的界面。
 * 只显示在 SCREENS 中登记了界面的功能。
 */
public class WorkMainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** 功能名称 -> 功能的界面，每个功能加入时在这里登记一行 */
	public static final Map<String, Class<? extends Activity>> SCREENS = new LinkedHashMap<String, Class<? extends Activity>>();

	static {
		// 例：SCREENS.put("考勤", com.ixlevel.work.kq.WorkKQMainActivity.class);
		SCREENS.put("申请", com.ixlevel.work.shenqing.FenjiuShenQingMainActivity.class);
		// Keys must match the feature names exactly, because refresh filters with containsKey. One
		// Activity may serve several names, as the two customer entries below do.
		SCREENS.put("审批", com.ixlevel.work.shenpi.FenjiuShenPiMainActivity.class);
		// 客户档案：客户列表（浏览、新增、查看、修改、分享）和本人的拜访记录
		SCREENS.put("客户档案", com.ixlevel.work.khda.KhdafenjiuMainActivity.class);
		// 客户拜访：客户列表（从客户开始拜访）和本人的拜访记录
		SCREENS.put("客户拜访", com.ixlevel.work.khda.KhdafenjiuMainActivity.class);
		SCREENS.put("考勤", com.ixlevel.work.kq.WorkKQMainActivity.class);
		SCREENS.put("工作日报", com.ixlevel.work.gzrb.FenjiuGzrbMainActivity.class);
		SCREENS.put("订单", com.ixlevel.work.sale.SaleMainActivity.class);
		SCREENS.put("库存", com.ixlevel.work.kc.KcMainActivity.class);
		SCREENS.put("商品库存", com.ixlevel.work.shangpingkucun.ShangPinKuCunMainActivity.class);
		SCREENS.put("下属工作", com.ixlevel.work.subordinate_task.SubordinateTaskActivity.class);
		SCREENS.put("通知", com.ixlevel.work.noteice.NoteiceMainActivity.class);
		SCREENS.put("任务", com.ixlevel.work.task.TaskAddActivity.class);
		SCREENS.put("工作计划", com.ixlevel.work.plan.WorkPlanMainActivity.class);
		SCREENS.put("数据上报", com.ixlevel.work.sjsb.SjsbMainActivity.class);
		SCREENS.put("信息采集", com.ixlevel.work.xxcj.XxCjAddActivity.class);
	}

	private GridView gridView;
	private View emptyView;
	/**
	 * The same list instance is handed to the ArrayAdapter and refilled in place, so it must never
	 * be replaced, only cleared and added to.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.work_main_fragment, container, false);
	}

	@Override
	protected void findViewByid(View view) {
		gridView = (GridView) view.findViewById(R.id.gv_work);
		emptyView = view.findViewById(R.id.tv_work_empty);
	}

	@Override
	protected void setListener() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.work_main_grid_item, R.id.tv_work_item, names);
		gridView.setAdapter(adapter);
		// Shown when no feature has a registered screen, including when the feature list is null.
		gridView.setEmptyView(emptyView);
		refresh();
	}

	/**
	 * 重新读取功能配置并刷新入口
	 */
	public void refresh() {
		// A refresh called before processLogic has set up the adapter is skipped.
		if (adapter == null) {
			return;
		}
		// Clearing first makes repeated refreshes rebuild the list rather than append duplicates.
		names.clear();
		List<FeaturesVo> features = BaseApplication.getInstance().getFeatures();
		if (features != null) {
			for (FeaturesVo feature : features) {
				// Only top-level features are checked; children are not looked at. For features A,
				// X, B where X has no screen, the names are A, B, and position 1 opens B's screen.
				if (SCREENS.containsKey(feature.getFeature())) {
					names.add(feature.getFeature());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has no header rows, so the position indexes names directly.
		Intent intent = new Intent(getActivity(), SCREENS.get(names.get(position)));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
