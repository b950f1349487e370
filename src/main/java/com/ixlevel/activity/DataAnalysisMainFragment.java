/*
 * Lists the data analysis screens available to the user and opens the one tapped. The mode
 * argument chooses which groups appear. Each row is an Entry that holds the target activity class,
 * a type code and the department flag. The adapter shows an Entry by its name, greys out group
 * headers and makes them unclickable. On tap, the Entry's type and isBm are passed to the target
 * activity as intent extras.
 */
package com.ixlevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseFragment;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sjfx.DataAnalysisChangJiaTouRuJineActivity;
import com.ixlevel.work.sjfx.DataAnalysisDanDianDanPinJiaGeActivity;
import com.ixlevel.work.sjfx.DataAnalysisDanDianDanPinKuCunActivity;
import com.ixlevel.work.sjfx.DataAnalysisDanPinKuCunActivity;
import com.ixlevel.work.sjfx.DataAnalysisSaleTongJiActivity;
import com.ixlevel.work.sjfx.DataAnalysisShowSJFXActivity;
import com.ixlevel.work.sjfx.DataAnalysisShowSJFX_DPKHJXLActivity;
import com.ixlevel.work.sjfx.DataAnalysisYeWuYuanBaiFangCiShuActivity;
import com.ixlevel.work.sjfx.DataAnalysisYeWuYuanBaiFangShiChangActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据分析（主界面第一个标签）：列出各个数据分析界面，点击打开。
 * mode 与 MainActivity 一致：0 我的和部门数据统计，1 只有我的，2 只有部门，3 都没有（不列任何界面）。
 * 部门的界面以 isBm=true 打开。
 */
public class DataAnalysisMainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** 一行：分组标题（cls 为 null）或一个分析界面及其参数 */
	private static class Entry {
		/**
		 * Text shown in the list; toString returns it because ArrayAdapter displays each item's
		 * toString in tv_name.
		 */
		final String name;
		/**
		 * Null marks a group header, which is neither enabled nor launchable.
		 */
		final Class<?> cls;
		/**
		 * Sent as the "type" extra so one activity class can serve several rankings, for example
		 * 0, 1 and 2 for DataAnalysisSaleTongJiActivity.
		 */
		final int type;
		/**
		 * Sent as the "isBm" extra; it is false for the personal group and true for the department
		 * group.
		 */
		final boolean isBm;

		Entry(String name, Class<?> cls, int type, boolean isBm) {
			this.name = name;
			this.cls = cls;
			this.type = type;
			this.isBm = isBm;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The default of 3 stands until processLogic reads the argument, and it also applies when no
	 * argument was set; it yields an empty list.
	 */
	private int mode = 3;
	private ListView listView;
	private TextView emptyView;
	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Factory that stores mode in the arguments bundle, which processLogic reads back.
	 */
	public static DataAnalysisMainFragment newInstance(int mode) {
		DataAnalysisMainFragment fragment = new DataAnalysisMainFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.data_analysis_main_fragment, container, false);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		if (getArguments() != null) {
			mode = getArguments().getInt("mode", 3);
		}
		// Clearing first prevents duplicate rows if processLogic runs more than once.
		entries.clear();
		// Worked cases: mode 0 gives a personal header, 9 personal screens, a department header
		// and 12 department screens (23 rows). Mode 1 gives the 9 personal screens with no header.
		// Mode 2 gives the 12 department screens with no header. Any other value leaves the list
		// empty.
		if (mode == 0 || mode == 1) {
			if (mode == 0) {
				entries.add(new Entry("我的数据统计", null, 0, false));
			}
			addScreens(false);
		}
		if (mode == 0 || mode == 2) {
			if (mode == 0) {
				entries.add(new Entry("部门数据统计", null, 0, true));
			}
			addScreens(true);
		}
		listView.setAdapter(new ArrayAdapter<Entry>(getActivity(), R.layout.data_analysis_main_item, R.id.tv_name, entries) {
			@Override
			public boolean areAllItemsEnabled() {
				// Returning false makes ListView consult isEnabled for each row, which is how
				// header rows become untappable.
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return getItem(position).cls != null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// 分组标题用灰底
				view.setBackgroundResource(isEnabled(position) ? R.color.sjfx_row_bg : R.color.sjfx_page_bg);
				return view;
			}
		});
		// When entries is empty (mode 3), the tv_empty view is shown in place of the list.
		listView.setEmptyView(emptyView);
	}

	/**
	 * Appends one group of screens. Department groups also get the salesperson order ranking and
	 * the two salesperson visit rankings, so a personal group has 9 rows and a department group
	 * has 12.
	 */
	private void addScreens(boolean isBm) {
		entries.add(new Entry("商品订单金额排名", DataAnalysisSaleTongJiActivity.class, 0, isBm));
		entries.add(new Entry("客户订单金额排名", DataAnalysisSaleTongJiActivity.class, 1, isBm));
		if (isBm) {
			entries.add(new Entry("业务员订单金额排名", DataAnalysisSaleTongJiActivity.class, 2, isBm));
		}
		entries.add(new Entry("商品进销货量排名", DataAnalysisShowSJFXActivity.class, 1, isBm));
		entries.add(new Entry("单店商品进销货量排名", DataAnalysisShowSJFXActivity.class, 4, isBm));
		entries.add(new Entry("单品客户进销量排名", DataAnalysisShowSJFX_DPKHJXLActivity.class, 0, isBm));
		entries.add(new Entry("单品库存分析", DataAnalysisDanPinKuCunActivity.class, 0, isBm));
		entries.add(new Entry("单店单品库存分析", DataAnalysisDanDianDanPinKuCunActivity.class, 0, isBm));
		entries.add(new Entry("单店单品价格分析", DataAnalysisDanDianDanPinJiaGeActivity.class, 0, isBm));
		entries.add(new Entry("客户厂家投入金额", DataAnalysisChangJiaTouRuJineActivity.class, 0, isBm));
		if (isBm) {
			// 业务员拜访次数、时长是部门内业务员的排名
			entries.add(new Entry("业务员拜访次数排名", DataAnalysisYeWuYuanBaiFangCiShuActivity.class, 0, isBm));
			entries.add(new Entry("业务员拜访时长排名", DataAnalysisYeWuYuanBaiFangShiChangActivity.class, 0, isBm));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entry entry = entries.get(position);
		// Headers are already disabled in the adapter; this check also guards against a header
		// being delivered here.
		if (entry.cls == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), entry.cls);
		intent.putExtra("type", entry.type);
		intent.putExtra("isBm", entry.isBm);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
