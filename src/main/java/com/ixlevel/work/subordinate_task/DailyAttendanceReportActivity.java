/*
 * Shows a per-date attendance report list for the logged-in user and opens a detail screen for a
 * tapped row. The shared calendar holds the chosen date: the date popup writes into it, and
 * loadReport formats it for each request. The loading flag is set when a request starts and
 * cleared in finishLoading after every response, so pull-to-refresh cannot start a second
 * request meanwhile. The setup overrides depend on order: views are looked up in initListeners
 * before loadData and initLogic use them.
 */
package com.ixlevel.work.subordinate_task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.DatePicker;
import com.ixlevel.widget.DatePickerPop;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.subordinate_task.adapter.KqBbAdapter;
import com.ixlevel.work.subordinate_task.domain.KqBbVo;
import com.ixlevel.work.subordinate_task.parser.KqBbListParser;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤报表一级列表
 *
 */
public class DailyAttendanceReportActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	//START region 控件变量
	// ----------------------------------------------------
	private Button searchButton;
	private TextView selectDateView;
	private XListView listView;
	// END
	// ----------------------------------------------------

	//START region 其它变量
	// ----------------------------------------------------
	private Calendar calendar;
	private DatePickerPop datePickerPop;
	private KqBbAdapter adapter;
	/**
	 * True from the start of a request until its callback finishes; only onRefresh checks it.
	 */
	private boolean loading = false;
	// END
	// ----------------------------------------------------

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			loadReport();
			break;
		case R.id.tv_select_date:
			showDatePicker(view);
			break;
		default:
			break;
		}
	}

	private void loadReport() {
		//标记正在加载
		loading = true;
		// Sends the date as zero-padded year-month-day; calendar must already be set, which
		// initLogic ensures before the first call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(calendar.getTime());
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("kqrq", date);
		requestData(new RequestVo(getString(R.string.getkqbb), params, new KqBbListParser()), new DataCallback() {
			@Override
			public void processData(Object result, int resultCode) {
				// The cast list is only used when resultCode is 1; other codes show a message and
				// leave the current list as it was.
				List<KqBbVo> kqBbList = (List<KqBbVo>) result;
				switch (resultCode) {
					case 1:
						// A fresh adapter replaces the previous one, so each search shows only the
						// chosen date's rows.
						adapter = new KqBbAdapter(context, kqBbList);
						listView.setAdapter(adapter);
						break;
					case -2:
						ToastUtils.showMessage(getApplicationContext(), "获取数据失败！");
						break;
					case -3:
						ToastUtils.showMessage(getApplicationContext(), "该日期没有考勤记录！");
						break;
					case -4:
						ToastUtils.showMessage(getApplicationContext(), "您的手机没有注册！");
						break;
					default:
						break;
				}
				// Runs for every result code, including unknown ones, so the indicators stop and
				// loading is cleared even on failure.
				finishLoading();
			}
		}, true, "正在加载数据 ...");
	}

	private void finishLoading() {
		//隐藏对话框
		dismissProgressDialog();
		//停止刷新
		listView.stopRefresh();
		listView.stopLoadMore();
		//设置刷新时间
		listView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm"));
		loading = false;
	}

	/**
	 * 显示日期选择对话框.
	 * @param parent 位置参照View
	 */
	private void showDatePicker(View parent) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (datePickerPop == null) {
			// The popup is built once and reused; its listener changes the shared calendar
			// directly, so the next search uses the picked date without any other state.
			datePickerPop = new DatePickerPop(context, calendar.getTimeInMillis(), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
					calendar.set(Calendar.YEAR, year);
					// The month value goes straight into Calendar.MONTH, which counts January as
					// 0.
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					selectDateView.setText(DateUtils.formatDate(calendar.getTime()));
				}
			}, new DatePickerPop.DatePopCallBack() {
				@Override
				public void selected(boolean isSelected) {
					// Restores the normal look whenever the popup reports back, whether or not a
					// date was chosen.
					highlightDateText(selectDateView, false);
				}
			});
			datePickerPop.showAsDropDown(parent);
		} else {
			// Resyncs the reused popup to the calendar before showing it again.
			datePickerPop.setTime(calendar.getTimeInMillis());
			datePickerPop.showAsDropDown(parent);
		}
		highlightDateText(selectDateView, true);
	}

	/**
	 * 高亮显示日期文本.
	 * @param highlight true：高亮
	 * @param scheduleTextView 待高光的文本
	 */
	private void highlightDateText(TextView scheduleTextView, boolean highlight) {
		if (highlight) {
			scheduleTextView.setTextColor(getResources().getColor(R.color.blue));
			Drawable drawable= getResources().getDrawable(R.drawable.title_bar_an_sj);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without this the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			scheduleTextView.setCompoundDrawables(null, null, drawable, null);
		} else {
			scheduleTextView.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.btn_login_pressed));
			Drawable drawable= getResources().getDrawable(R.drawable.sort_arrow_down_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			scheduleTextView.setCompoundDrawables(null, null, drawable, null);
		}
	}

	//START region 必须要实现的抽象方法
	// ----------------------------------------------------
	@Override
	protected void initLogic() {
		//初始化参数
		calendar = Calendar.getInstance();
		// Must run after initListeners has found selectDateView; the first load uses today's date.
		selectDateView.setText(DateUtils.formatDate(calendar.getTime()));
		//加载数据
		loadReport();
	}

	@Override
	protected void loadData() {
		searchButton.setOnClickListener(this);
		selectDateView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Only pull-to-refresh is used, since onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	protected void initListeners() {
		searchButton = (Button) findViewById(R.id.search);
		selectDateView = (TextView) findViewById(R.id.tv_select_date);
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_daily_attendance_report);
	}
	// END
	// ----------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		KqBbVo report = (KqBbVo) adapterView.getItemAtPosition(position);
		// Positions with no report behind them return null and are ignored.
		if (report == null) {
			return;
		}
		Intent intent = new Intent(context, KqBbItemShowActivity.class);
		intent.putExtra("date", report.getKqrq());
		intent.putExtra("type", report.getKqlx());
		// The whole report is passed; the detail screen reads it back with getSerializableExtra
		// and closes if it is missing.
		intent.putExtra("data", report);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Ignores the pull while a request is still running.
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			loadReport();
		} else {
			ToastUtils.showMessageRes(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
	}
}
