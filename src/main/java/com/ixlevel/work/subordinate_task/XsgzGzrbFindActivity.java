/*
 * A screen that filters and shows a paged list of report records. The user picks a start date, an
 * end date, and either all members or one subordinate, and the list is then loaded from the server
 * into an XListView. initViews sets the layout, initListeners finds the views, loadData attaches
 * this activity as their listener, and initLogic makes the first load. All filter state (the two
 * Calendars, useCurrentUser and the selected login, dept and name) lives in fields that popups and
 * onActivityResult write and that each request reads. Every load goes through fetchOwnGzrbList,
 * which hands off to fetchGzrbList once a single member has been picked.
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
import com.ixlevel.work.gzrb.adapter.GzRbAdapter;
import com.ixlevel.work.gzrb.adapter.GzrbListAdapter;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbServerData;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;
import com.ixlevel.work.gzrb.parser.FenjiuGzrbServerParser;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the click, item-click and pull-to-refresh/load-more listener for its own views.
 */
public class XsgzGzrbFindActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Button searchButton;
	private TextView startDateView;
	private TextView endDateView;

	/**
	 * Each date stays null until its picker is first opened. While both are null, no date
	 * parameters are sent.
	 */
	private Calendar startDate;
	private Calendar endDate;

	private DatePickerPop startDatePop;
	private DatePickerPop endDatePop;

	private GzRbAdapter gzRbAdapter;

	private TextView userView;
	/**
	 * Built lazily on the first tap and reused afterwards, so userOptions is also filled only
	 * once.
	 */
	private DefaultPop userPop;
	private ArrayList<String> userOptions;

	private String selectedName;
	private String selectedDept;
	private String selectedLogin;

	private XListView listView;
	/**
	 * Number of the last page requested, counted from 1. It is incremented before each request and
	 * restored to its value before the request when the result code is -2 or -4, so the next
	 * load-more retries the same page.
	 */
	private int page;
	/**
	 * Set by a reset request and cleared in finishLoading. While it is true, onRefresh does
	 * nothing.
	 */
	private boolean refreshing = false;

	private GzrbListAdapter listAdapter;

	/**
	 * True means requests use the logged-in user's login. It becomes false only after a member
	 * comes back from SelectSubordinateUser.
	 */
	private boolean useCurrentUser = true;

	@Override
	protected void initViews() {
		// The layout must be set before initListeners calls findViewById, or every view field
		// would be null.
		setContentView(R.layout.xsgz_gzrb_find_layout);
	}

	@Override
	protected void initListeners() {
		searchButton = (Button) findViewById(R.id.search);
		startDateView = (TextView) findViewById(R.id.tv_select_start_date);
		endDateView = (TextView) findViewById(R.id.tv_select_end_date);
		userView = (TextView) this.findViewById(R.id.tv_select_user);
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void loadData() {
		// Relies on the views found in initListeners; a null view here would throw.
		searchButton.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		userView.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initLogic() {
		// First load: shows the loading dialog and starts at page 1. Because useCurrentUser starts
		// true, it queries with the current login.
		fetchOwnGzrbList(true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_start_date: // 开始日期
			showStartDatePop(v);
			break;
		case R.id.tv_select_end_date: // 结束日期
			showEndDatePop(v);
			break;
		case R.id.tv_select_user: // 选择人员
			showUserPop(v);
			break;
		case R.id.search: // 搜索
			// 首先判断网络是否可用
			if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
				// A search always restarts at page 1 without a dialog, using whatever dates and
				// member are currently stored.
				fetchOwnGzrbList(false, true);
			} else {
				ToastUtils.showToast(this.getApplicationContext(),
						com.hyphenate.easeui.R.string.network_unavailable);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the popup. The first tap builds and shows it; later taps dismiss it if it is showing
	 * and reshow it otherwise. The arrow follows each change.
	 */
	private void showUserPop(View v) {
		if (userPop == null) {
			userOptions = new ArrayList<String>();
			userOptions.add("全部成员");
			userOptions.add("单个成员");
			userPop = new DefaultPop(context, userOptions,
					new DefaultPop.CallBack() {

						@Override
						public void selected(String zh) {
							if (!TextUtils.isEmpty(zh)) {
								userView.setText("" + zh);
								// Choosing the single-member option does not change the filter
								// yet. The switch happens only when SelectSubordinateUser returns
								// RESULT_OK under request code 0. The other option clears
								// selectedLogin and goes back to the current-user request.
								if (zh.equals("单个成员")) {
									// 跳转到选择人员页面
									Intent startIntent = new Intent(context,
											SelectSubordinateUser.class);
									startActivityForResult(startIntent, 0);
								} else {
									selectedLogin = null; // 置空
									useCurrentUser = true;
									if (gzRbAdapter != null) {
										gzRbAdapter.setSingleUser(false);
									}
								}
							}
							// Runs even when the selection is empty, so the arrow always closes
							// with the popup.
							setArrowState(userView, false);
						}
					});
			userPop.showAsDropDown(v);
			setArrowState(userView, true);
		} else if (userPop != null && userPop.isShowing()) {
			userPop.dismiss();
			setArrowState(userView, false);
		} else {
			userPop.showAsDropDown(v);
			setArrowState(userView, true);
		}
	}

	/**
	 * The end date defaults to now on first open. The change listener writes straight into
	 * endDate, so the field follows the wheel before the user confirms. On later opens, setTime
	 * syncs the picker back to the field.
	 */
	private void showEndDatePop(View v) {
		if (endDate == null) {
			endDate = Calendar.getInstance();
		}
		if (endDatePop == null) {
			endDatePop = new DatePickerPop(context, endDate.getTimeInMillis(),
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int month, int day) {
							LogUtils.logDebug("XsgzGzrbFindActivity",
									"onDateChanged nian" + year + ",yue"
											+ month);
							endDate.set(Calendar.YEAR, year);
							endDate.set(Calendar.MONTH, month);
							endDate.set(Calendar.DAY_OF_MONTH, day);
						}
					}, new DatePickerPop.DatePopCallBack() {
						@Override
						public void selected(boolean success) {
							setArrowState(endDateView, false);
							// Runs when the end picker closes. If no start date was ever opened,
							// there is nothing to compare and endDate keeps the picked value.
							if (startDate == null) {
								return;
							}
							// startDate is non-null here, so the check reduces to start later than
							// end and not on the same day. The same-day test matters because both
							// Calendars carry a time of day: a start picked on the same date but
							// later in the day passes.
							if (!(startDate == null || startDate
									.getTimeInMillis() <= endDate
									.getTimeInMillis())
									&& !DateUtils.isSameDay(startDate, endDate)) {
								ToastUtils.showToast(
										getApplicationContext(),
										"结束日期不能小于起始时间!");
								// The start date is reset to now while endDate is kept. For
								// example, a start on the 10th and an end on the 5th leaves the
								// start at today.
								startDate = Calendar.getInstance();
								return;
							}
						}
					});
			endDatePop.showAsDropDown(v);
		} else {
			endDatePop.setTime(endDate.getTimeInMillis());
			endDatePop.showAsDropDown(v);
		}
		setArrowState(endDateView, true);
	}

	private void showStartDatePop(View v) {
		if (startDate == null) {
			startDate = Calendar.getInstance();
		}
		// Same lazy build as the end picker. Its close callback only resets the arrow and does no
		// range check.
		if (startDatePop == null) {
			startDatePop = new DatePickerPop(context,
					startDate.getTimeInMillis(),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int month, int day) {
							LogUtils.logDebug("XsgzGzrbFindActivity",
									"onDateChanged nian" + year + ",yue"
											+ month);
							startDate.set(Calendar.YEAR, year);
							startDate.set(Calendar.MONTH, month);
							startDate.set(Calendar.DAY_OF_MONTH, day);
							LogUtils.logDebug("XsgzGzrbFindActivity",
									"onDateChanged "
											+ startDate.getTimeInMillis());
						}
					}, new DatePickerPop.DatePopCallBack() {
						@Override
						public void selected(boolean success) {
							setArrowState(startDateView, false);
						}
					});
			startDatePop.showAsDropDown(v);
		} else {
			startDatePop.setTime(startDate.getTimeInMillis());
			startDatePop.showAsDropDown(v);
		}
		setArrowState(startDateView, true);
	}

	/**
	 * Open gives blue text and an up arrow; closed gives the other colour and a down arrow.
	 * setBounds is required because setCompoundDrawables draws nothing for a drawable without
	 * bounds.
	 */
	private void setArrowState(TextView tv, boolean open) {
		if (open) {
			tv.setTextColor(getResources().getColor(R.color.blue));
			Drawable arrowUp = getResources().getDrawable(
					R.drawable.title_bar_an_sj);
			arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),
					arrowUp.getMinimumHeight());
			tv.setCompoundDrawables(null, null, arrowUp, null);
		} else {
			tv.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.btn_login_pressed));
			Drawable arrowDown = getResources().getDrawable(
					R.drawable.sort_arrow_down_normal);
			arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
					arrowDown.getMinimumHeight());
			tv.setCompoundDrawables(null, null, arrowDown, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Request code 0 is the one used when the single-member option starts
		// SelectSubordinateUser.
		case 0:
			if (data != null) { // 人员
				// The "data" extra becomes the login parameter in fetchGzrbList. A missing extra
				// leaves it null.
				selectedLogin = data.getStringExtra("data");
				selectedDept = data.getStringExtra("dept");
				selectedName = data.getStringExtra("name");

				useCurrentUser = false;
				if (gzRbAdapter != null) {
					gzRbAdapter.setDeptName(selectedDept);
					gzRbAdapter.setUserName(selectedName);
					gzRbAdapter.setSingleUser(true);
				}

			}
			break;
		}
	}

	/**
	 * Same paging and date logic as fetchOwnGzrbList, but it sends selectedLogin to a different
	 * endpoint and puts the adapter in single-user mode with the picked dept and name. It is
	 * reached only through fetchOwnGzrbList when useCurrentUser is false.
	 */
	private void fetchGzrbList(boolean needLoading, boolean reset) {
		// A reset sets page to 0, so the increment below requests page 1. Otherwise the next page
		// is requested. For example, after two loads page is 2, load-more asks for 3, and a -2
		// result puts it back to 2.
		final int lastPage = page;
		if (reset) {
			page = 0;
			refreshing = true;
		}
		page++;

		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("login", selectedLogin);
		params.put("page", page); // 页码
		params.put("size", 10); // 每页显示个数
		boolean isSet = false;

		// Only the day is sent. If only the start was chosen, the end defaults to today's date; if
		// only the end was chosen, only endDate is sent.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (startDate != null) {
			isSet = true;
			params.put("startDate", dateFormat.format(startDate.getTime()));
		}
		if (endDate != null) {
			params.put("endDate", dateFormat.format(endDate.getTime()));
		} else {
			if (isSet) {
				params.put("endDate", DateUtils.formatNow("yyyy-MM-dd"));
			}
		}

		requestData(new RequestVo(getString(R.string.get_fenjiu_gzrblist),
				params, new FenjiuGzrbServerParser()), new DataCallback() {
			@Override
			public void processData(Object paramObject, int code) {
				FenjiuGzrbServerData result = (FenjiuGzrbServerData) paramObject;
				handleResult(result, code);
			}

			public void handleResult(FenjiuGzrbServerData result, int resultCode) {
				// Codes -3 and 1 share the success path. Codes -2 and -4 roll back the page, show
				// a toast and finish the request early. Any other code just finishes.
				switch (resultCode) {
				case -2:
					page = lastPage;
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					finishLoading();
					return;
				case -3:
				case 1:
					if (result != null) {
						// hasNext controls the load-more footer. A null result turns it off and
						// leaves the rows as they were.
						listView.setPullLoadEnable(result.isHasNext());
						List<FenjiuGzrbVo> list = result.getData();
						// The first response creates and attaches the adapter. Later ones replace
						// the rows on a reset and append them on load-more, using the reset flag
						// captured from the enclosing call.
						if (listAdapter == null) {
							listAdapter = new GzrbListAdapter(context,
									list);
							listAdapter.setShowDept(true);
							listAdapter.setDeptName(selectedDept);
							listAdapter.setUserName(selectedName);
							listAdapter.setSingleUser(true);
							listView.setAdapter(listAdapter);
						} else {
							if (reset) {
								listAdapter.setData(list);
							} else {
								listAdapter.addData(list);
							}
							listAdapter.setDeptName(selectedDept);
							listAdapter.setUserName(
									selectedName);
							listAdapter.setSingleUser(true);
							listAdapter.notifyDataSetChanged();
						}
					} else {
						listView.setPullLoadEnable(false);
					}
					break;

				case -4:
					page = lastPage;
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册！");
					finishLoading();
					return;
				default:
					break;
				}
				finishLoading();
			}

		}, needLoading, "正在加载数据...");
	}

	/**
	 * Entry point for every load. With a member picked it delegates entirely; otherwise it queries
	 * by the current login.
	 */
	private void fetchOwnGzrbList(boolean needLoading, boolean reset) {
		if (!useCurrentUser) {
			fetchGzrbList(needLoading, reset);
			return;
		}
		final int lastPage = page;
		if (reset) {
			page = 0;
			refreshing = true;
		}
		page++;

		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("page", page); // 页码
		params.put("size", 10); // 每页显示个数
		boolean isSet = false;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (startDate != null) {
			isSet = true;
			params.put("startDate", dateFormat.format(startDate.getTime()));
		}
		if (endDate != null) {
			params.put("endDate", dateFormat.format(endDate.getTime()));
		} else {
			if (isSet) {
				params.put("endDate", DateUtils.formatNow("yyyy-MM-dd"));
			}
		}

		// A separate endpoint resource from the one used for a single picked member.
		requestData(new RequestVo(getString(R.string.get_fenjiu_gzrblist_by_bm),
				params, new FenjiuGzrbServerParser()), new DataCallback() {
			@Override
			public void processData(Object paramObject, int code) {
				FenjiuGzrbServerData result = (FenjiuGzrbServerData) paramObject;
				handleResult(result, code);
			}

			public void handleResult(FenjiuGzrbServerData result, int resultCode) {
				switch (resultCode) {
				case -2:
					page = lastPage;
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					finishLoading();
					return;
				case -3:
				case 1:
					if (result != null) {
						listView.setPullLoadEnable(result.isHasNext());
						List<FenjiuGzrbVo> list = result.getData();
						if (listAdapter == null) {
							listAdapter = new GzrbListAdapter(context,
									list);
							listAdapter.setShowDept(true);
							// Multi-user mode. Dept and name left by an earlier single-member load
							// are not cleared here.
							listAdapter.setSingleUser(false);
							listView.setAdapter(listAdapter);
						} else {
							if (reset) {
								listAdapter.setData(list);
							} else {
								listAdapter.addData(list);
							}
							listAdapter.setSingleUser(false);
							listAdapter.notifyDataSetChanged();
						}
					} else {
						listView.setPullLoadEnable(false);
					}
					break;

				case -4:
					page = lastPage;
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册！");
					finishLoading();
					return;
				default:
					break;
				}
				finishLoading();
			}

		}, needLoading, "正在加载数据...");
	}

	/**
	 * Every request path ends here. It hides the dialog, stops the header and footer animations,
	 * stamps the refresh time and clears refreshing so pull-to-refresh works again.
	 */
	protected void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm"));
		refreshing = false;
	}

	@Override
	public void onRefresh() {
		// Ignores a pull while a reset request is still in flight.
		if (refreshing) {
			return;
		}
		// 判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
			fetchOwnGzrbList(false, true);
		} else {
			ToastUtils.showToast(this.getApplicationContext(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// 判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
			// reset is false, so the page advances and the results are appended.
			fetchOwnGzrbList(false, false);
		} else {
			ToastUtils.showToast(this.getApplicationContext(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
