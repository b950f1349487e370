/*
 * Shows a paged list of subordinates' information-collection records, filtered by an optional
 * start date, end date and a single staff member. The layout is set in initViews, initListeners
 * looks up the views, loadData wires this activity as their listener, and initLogic runs the first
 * query. This order matters because the lookups need the layout and the wiring needs the looked-up
 * fields. The filters live in startDate, endDate and selectedStaff, and queryData reads them on
 * every request. queryData and handleResponse keep page, items and the adapter in step, and
 * finishLoading always ends a request by resetting the list UI and the loading flag.
 */
package com.ixlevel.work.subordinate_task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.DatePicker;
import com.ixlevel.widget.DatePickerPop;
import com.ixlevel.widget.DefaultPop;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.xxcj.XxCjItemActivity;
import com.ixlevel.work.xxcj.adapter.XxCjAdapter;
import com.ixlevel.work.xxcj.domain.XxCjServierData;
import com.ixlevel.work.xxcj.domain.XxCjVo;
import com.ixlevel.work.xxcj.parser.XxCjDataParser;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 下属工作-信息采集查询
 *
 */
public class XsgzXxcjFindActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/** 开始时间 */
	private TextView startDateText;
	/** 结束时间 */
	private TextView endDateText;
	/** 日期选择控件弹框 */
	private DatePickerPop startDatePop, endDatePop;
	/** 时间条件 */
	private Calendar startDate, endDate;
	/** 用户筛选框 */
	private TextView userText;
	/**
	 * Created on the first tap of the user filter, then only shown or dismissed on later taps.
	 */
	private DefaultPop userPop;

	private Button searchButton;
	private XListView listView;

	/**
	 * Number of the last page requested. On a refresh it is reset to 0 and then incremented, so
	 * the first request sends 1. It is restored to its value before the request when a response
	 * fails.
	 */
	private int page = 0;
	/** 选中下属员工工号 */
	private String selectedStaff = null;

	private ArrayList<String> userOptions;
	private XxCjAdapter adapter;
	private XxCjDataParser requestor;

	/**
	 * Set true when a refresh starts and cleared in finishLoading, so a second pull-to-refresh
	 * is ignored while one is running.
	 */
	private boolean loading = false;

	/**
	 * Rows currently listed. A refresh replaces it and load-more appends to it.
	 */
	private List<XxCjVo> items;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_select_start_date:
			// The Calendar is created on the first tap, so the picker opens at the current day.
			// From then on the start date is sent with every query, even if the popup closes
			// without a change.
			if (startDate == null) {
				startDate = Calendar.getInstance();
			}
			if (startDatePop == null) {
				this.startDatePop = new DatePickerPop(context,
						startDate.getTimeInMillis(),
						new DatePicker.OnDateChangedListener() {
							
							@Override
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								LogUtils.logDebug("XsgzXxcjFindActivity", "onDateChanged nian" + year + ",yue" + monthOfYear);
								// Writes straight into the shared Calendar, so the next query uses
								// the picked day as soon as the picker moves.
								startDate.set(Calendar.YEAR, year);
								startDate.set(Calendar.MONTH, monthOfYear);
								startDate.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								LogUtils.logDebug("XsgzXxcjFindActivity", "onDateChanged "
										+ startDate.getTimeInMillis());
							}
						}, new DatePickerPop.DatePopCallBack() {
							@Override
							public void selected(boolean isSubmit) {
								updateArrowStyle(startDateText, false);
							}
						});
				startDatePop.showAsDropDown(view);
			} else {
				// Resyncs the reused popup, because startDate may since have been replaced by the
				// end-date check below.
				startDatePop.setTime(startDate.getTimeInMillis());
				startDatePop.showAsDropDown(view);
			}
			// Highlights the label while its popup is open. The popup's callback turns the
			// highlight off again.
			updateArrowStyle(startDateText, true);
			break;
		case R.id.tv_select_end_date:
			if (endDate == null) {
				endDate = Calendar.getInstance();
			}
			if (endDatePop == null) {
				this.endDatePop = new DatePickerPop(context,
						endDate.getTimeInMillis(), new DatePicker.OnDateChangedListener() {
							
							@Override
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								LogUtils.logDebug("XsgzXxcjFindActivity", "onDateChanged nian" + year + ",yue" + monthOfYear);
								endDate.set(Calendar.YEAR, year);
								endDate.set(Calendar.MONTH, monthOfYear);
								endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							}
						}, new DatePickerPop.DatePopCallBack() {
							@Override
							public void selected(boolean isSubmit) {
								updateArrowStyle(endDateText, false);
								if (startDate == null) {
									return;
								}
								if (startDate == null
										|| (startDate.getTimeInMillis() <= endDate
												.getTimeInMillis() || DateUtils
												.isSameDay(startDate, endDate))) {
								} else {
									// Runs when the end date is before the start date on an
									// earlier day, for example start on the 10th and end on the
									// 5th. It warns the user and resets the start date to now.
									ToastUtils
											.showToast(getApplicationContext(),
													"结束日期不能小于起始时间!");
									startDate = Calendar.getInstance();
								}
							}
						});
				endDatePop.showAsDropDown(view);
			} else {
				endDatePop.setTime(endDate.getTimeInMillis());
				endDatePop.showAsDropDown(view);
			}
			updateArrowStyle(endDateText, true);
			break;
		case R.id.tv_select_user:
			if (userPop == null) {
				// Choosing the second option opens SelectSubordinateUser with request code 0, and
				// onActivityResult stores its pick. Choosing the first option clears the staff
				// filter.
				userOptions = new ArrayList<String>();
				userOptions.add("全部成员");
				userOptions.add("单个成员");
				userPop = new DefaultPop(context, userOptions,
						new DefaultPop.CallBack() {
							@Override
							public void selected(String des) {
								if (!TextUtils.isEmpty(des)) {
									userText.setText("" + des);
									if (des.equals("单个成员")) {
										Intent intent = new Intent(context,
												SelectSubordinateUser.class);
										startActivityForResult(intent, 0);
									}else{
										selectedStaff = null;
									}
								}
								updateArrowStyle(userText, false);
							}
						});
				userPop.showAsDropDown(view);
				updateArrowStyle(userText, true);
			} else if (userPop != null && userPop.isShowing()) {
				userPop.dismiss();
				updateArrowStyle(userText, false);
			} else {
				userPop.showAsDropDown(view);
				updateArrowStyle(userText, true);
			}
			break;
		case R.id.search:
			// A search always restarts at page 1 with the progress dialog and replaces the list.
			queryData(true,true);
			break;
		}
	}
	
	/**
	 * 修改标签点击的样式
	 * 
	 * @param hasClick
	 */
	private void updateArrowStyle(TextView tv,boolean hasClick) {
		// Clicked state uses blue text with an up arrow, the normal state uses a down arrow.
		// setBounds is needed because setCompoundDrawables draws nothing for a drawable without
		// bounds.
		if (hasClick) {
			tv.setTextColor(getResources().getColor(R.color.blue));
			Drawable nav_up = getResources().getDrawable(
					R.drawable.title_bar_an_sj);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(null, null, nav_up, null);
		} else {
			tv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.btn_login_pressed));
			Drawable nav_up = getResources().getDrawable(
					R.drawable.sort_arrow_down_normal);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tv.setCompoundDrawables(null, null, nav_up, null);
		}
	}
	

	@Override
	protected void initLogic() {
		queryData(true,true);
	}
	
	/**
	 * With isShuxinJiazai true it reloads page 1 and replaces the rows. With it false it fetches
	 * the next page and appends. showDialog only controls the progress dialog.
	 */
	private void queryData(boolean showDialog, final boolean isShuxinJiazai) {
		final int lastPage = page;
		if (isShuxinJiazai) {
			page = 0;
			loading = true;
		}
		// Example: after a refresh, page goes 0→1, and the next load-more sends 2.
		page++;
		RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		// Fixed page size of 10 rows.
		params.put("size", 10);
		if(!TextUtils.isEmpty(selectedStaff)){
			params.put("staff", selectedStaff);
		}
		
		boolean hasStartDate = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(startDate != null){
			params.put("startDate", sdf.format(startDate.getTime()));
			hasStartDate = true;
		}
		
		if(endDate != null){
			params.put("endDate", sdf.format(endDate.getTime()));
		}else if(hasStartDate){
			params.put("endDate", DateUtils.getCurrentDate("yyyy-MM-dd"));
		}
		
		// The parser is created once and reused for every request.
		if(requestor == null){
			requestor = new XxCjDataParser();
		}

		requestData(new RequestVo(getString(R.string.xsgz_xxcj), params,
				requestor), new DataCallback() {

			@Override
			public void processData(Object object, int what) {
				handleResponse((XxCjServierData) object, what);
			}

			public void handleResponse(XxCjServierData response, int what) {
				// Code -3 rolls page back but still processes the response. Any other code except
				// 1 rolls back and stops. Example: a failed load-more of page 3 leaves page at 2,
				// so a retry asks for 3 again.
				if (what == -3) {
					page--;
				} else if (what != 1) {
					page = lastPage;
					finishLoading();
					return;
				}
				if (response != null) {
					List<XxCjVo> list = response.getData();
					// Pull-up loading is enabled only while the server reports more pages.
					if (response.isHasNext()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					
					// The first response with data creates the adapter. Later responses either
					// reset its data or append to it.
					if(adapter == null){
						adapter = new XxCjAdapter(context, list,true);
						listView.setAdapter(adapter);
						items = list;
					}else{
						if(isShuxinJiazai){
							items = list;
							adapter.setData(items);
						}else{
							items.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					
				} else {
					// A null response empties the list view.
					listView.setAdapter(null);
					adapter = null;
				}
				finishLoading();
			}
		}, showDialog, "正在加载数据...");
	}

	/**
	 * Shared ending for every response path: it hides the dialog, stops both list indicators,
	 * stamps the refresh time and clears loading.
	 */
	protected void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentDate("MM-dd HH:mm"));
		loading = false;
	}

	@Override
	protected void loadData() {
		// The activity handles all clicks and list events. This relies on the fields having been
		// assigned in initListeners.
		searchButton.setOnClickListener(this);
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		userText.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initListeners() {
		// These lookups only succeed once initViews has set the layout.
		searchButton = (Button) findViewById(R.id.search);
		startDateText = (TextView) findViewById(R.id.tv_select_start_date);
		endDateText = (TextView) findViewById(R.id.tv_select_end_date);
		userText = (TextView) findViewById(R.id.tv_select_user);
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.xsgz_xxcj_find_layout);
	}

	@Override
	public void onRefresh() {
		if(loading){
			return ;
		}
		// Without a network it shows a toast, and page and the list stay unchanged.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(getApplicationContext(),com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
			return;
		}
		queryData(false,true);
	}

	@Override
	public void onLoadMore() {
		// Without a network it does not call queryData, so page is not advanced.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(getApplicationContext(),com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
			return;
		}
		queryData(false,false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped record's detail screen, passing the record as "data" and the flag
		// "xsgz" as true.
		XxCjVo item = (XxCjVo) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, XxCjItemActivity.class);
		intent.putExtra("data", item);
		intent.putExtra("xsgz", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelling the staff picker keeps the previous selectedStaff.
		if(resultCode != android.app.Activity.RESULT_OK){
			return ;
		}
		
		//选择单个员工
		if(requestCode == 0){
			if(intent != null){
				selectedStaff = intent.getStringExtra("data");
			}
		}
		
	}

}
