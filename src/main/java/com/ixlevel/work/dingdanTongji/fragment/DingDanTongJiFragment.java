/*
 * Queries ranked order totals for a date range and lists them. newInstance stores type and isBm as
 * arguments, and processLogic reads them back. It then labels the name column, fills in default
 * dates, attaches the adapter and runs the first search. search reads both dates from their text
 * views, so a date picked with pickDate takes effect on the next search call.
 */
package com.ixlevel.work.dingdanTongji.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.dingdanTongji.adapter.DingDanTongJiAdapter;
import com.ixlevel.work.dingdanTongji.domain.DingDanTongJiVo;
import com.ixlevel.work.dingdanTongji.parser.DingDanTongJiParser;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 订单金额排名（销售统计）：选择开始、结束日期后查询，type 0 按商品，1 按客户，2 按业务员；
 * isBm 为 true 时查询部门的订单。
 */
public class DingDanTongJiFragment extends BaseFragment {
	private TextView startDateView;
	private TextView endDateView;
	private TextView pmMsgView;
	private ListView listView;
	private TextView emptyView;
	private DingDanTongJiAdapter adapter;
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int type = 0;
	private boolean isBm = false;

	/**
	 * Passing values through the arguments Bundle rather than fields lets them survive the
	 * fragment being recreated.
	 */
	public static DingDanTongJiFragment newInstance(int type, boolean isBm) {
		DingDanTongJiFragment fragment = new DingDanTongJiFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putBoolean("isBm", isBm);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.ding_dan_tong_ji_fragment, container, false);
	}

	@Override
	protected void findViewByid(View view) {
		startDateView = (TextView) view.findViewById(R.id.tv_start_date);
		endDateView = (TextView) view.findViewById(R.id.tv_end_date);
		pmMsgView = (TextView) view.findViewById(R.id.tv_pm_msg);
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
	}

	@Override
	protected void setListener() {
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// A fragment built without newInstance has null arguments and keeps the defaults.
		if (getArguments() != null) {
			type = getArguments().getInt("type", 0);
			isBm = getArguments().getBoolean("isBm", false);
		}
		// Any type other than 1 or 2 is labelled as the product view, but the raw value is still
		// sent; type 5 shows the product label and requests type 5.
		switch (type) {
			case 1:
				pmMsgView.setText("客户");
				break;
			case 2:
				pmMsgView.setText("业务员");
				break;
			default:
				pmMsgView.setText("商品");
				break;
		}
		// 默认查询本月一日到今天
		endDateView.setText(DateUtils.getCurrentDate("yyyy-MM-dd"));
		// The start date is the current year-month plus "-01", which gives the first day of the
		// month in the same yyyy-MM-dd form as the end date.
		startDateView.setText(DateUtils.getCurrentDate("yyyy-MM") + "-01");
		// Starts with an empty list, so the empty view shows until the first result arrives.
		adapter = new DingDanTongJiAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		search();
	}

	/**
	 * 按选择的日期查询排名
	 */
	public void search() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("type", type);
		params.put("startDate", startDateView.getText().toString());
		params.put("endDate", endDateView.getText().toString());
		// isBm only picks which endpoint resource is used; the parameters are the same.
		String url = isBm ? getString(R.string.sjtj_get_ding_dan_jin_e_pai_ming_bm)
				: getString(R.string.sjtj_get_ding_dan_jin_e_pai_ming);
		getDataFromServer(new RequestVo(url, params, new DingDanTongJiParser()), new DataCallback<List<DingDanTongJiVo>>() {
			@Override
			public void processData(List<DingDanTongJiVo> data, int code) {
				// Codes 1 and -3 both load the result, and a null list becomes empty through
				// setData. Other codes leave the previous rows in place.
				switch (code) {
					case 1:
					case -3:
						adapter.setData(data);
						break;
					case -4:
						ToastUtils.showToast(getActivity(), "您的手机没有注册，请注册后使用！");
						break;
					default:
						ToastUtils.showToast(getActivity(), "获取数据失败！");
						break;
				}
				// Runs after every branch, so the loading dialog closes on both success and
				// failure.
				closeProgressDialog();
			}
		}, true, "正在加载数据...");
	}

	@Override
	public void onClick(View v) {
		// Both date fields share one picker, which writes back into whichever view was tapped.
		if (v.getId() == R.id.tv_start_date || v.getId() == R.id.tv_end_date) {
			pickDate((TextView) v);
		}
	}

	private void pickDate(final TextView dateView) {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the date currently shown, as parsed by DateUtils.parseDate.
		calendar.setTimeInMillis(DateUtils.parseDate(dateView.getText().toString()));
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based, hence +1. Zero-padding keeps the yyyy-MM-dd form,
				// e.g. month index 0 and day 5 give "-01-05".
				dateView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
