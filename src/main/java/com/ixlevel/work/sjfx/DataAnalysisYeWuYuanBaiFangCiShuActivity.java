/*
 * Lists salesman visit counts in pages of 10, for either the last seven days or the last month,
 * switched by two buttons. The first page loads as soon as initLogic runs, with no selection
 * needed. Tapping the inactive range button or pulling down reloads from page 1, and load-more
 * fetches the next page. Each response replaces or extends the rows of one VisitCountAdapter, and
 * finishLoading then resets the list's pull states.
 */
package com.ixlevel.work.sjfx;

import android.view.View;
import android.widget.Button;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.sjfx.adapter.VisitCountAdapter;
import com.ixlevel.work.sjfx.parser.YeWuYuanBaiFangCiShuParser;
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangCiShuServerDataVo;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 数据分析（业务员拜访次数）
 */
public class DataAnalysisYeWuYuanBaiFangCiShuActivity extends BaseActivity implements XListView.IXListViewListener {
	private Button weekButton;
	private Button monthButton;
	private XListView listView; 
	private YeWuYuanBaiFangCiShuParser request;
	private VisitCountAdapter adapter;
	private boolean isMonthMode = false;//是否是月模式
	private int pageIndex = 0;//页数，默认：0;用于加载下一页传值使用
	private boolean isRefreshing = false;//是否正在刷新，是，则下拉刷新不再重复请求
	@Override
	protected void initViews() {
		setContentView(R.layout.data_analysis_ye_wu_yuan_bai_fang_ci_shu_layout);
	}

	@Override
	protected void initListeners() {
		weekButton = (Button) findViewById(R.id.btn_bz);
		monthButton = (Button) findViewById(R.id.btn_by);
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void initLogic() {
		loadData(true,true);
	}
	private void loadData(boolean isRefresh, boolean showProgress){
		// Captured before the reset, so a failed refresh or load-more restores the count the list
		// already had. Example: with pages 1 to 3 shown, load-more sends 4, and a failure sets it
		// back to 3.
		final int lastPage = pageIndex;
		if(isRefresh){
			pageIndex = 0;
			isRefreshing = true;
		}
		pageIndex++;
		RequestParams params = new RequestParams();
        String login = BaseApplication.getInstance().getLoginName();
        params.put("login", login);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startDate,endDate;
        if(isMonthMode){//近一个月
        	// Calendar.add moves back one month and clamps the day when the earlier month is
        	// shorter, so the 31st falls back to that month's last day. Week mode goes back six
        	// days, which gives seven days inclusive.
        	c.add(Calendar.MONTH, -1);
		    startDate = sdf.format(c.getTime());
        	endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        }else{//本周
        	c.add(Calendar.DAY_OF_MONTH, -6);
		    startDate = sdf.format(c.getTime());
        	endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        }
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("page", pageIndex);
		params.put("size", 10);
      //创建请求
		if(null == request)request = new YeWuYuanBaiFangCiShuParser();
		requestData(new RequestVo(getString(R.string.data_analysis_ye_wu_yuan_bai_fang_ci_shu), params, request), new DataCallback() {
			
			@Override
			public void processData(Object data, int totalPage) {
				onDataLoaded((YeWuYuanBaiFangCiShuServerDataVo)data, totalPage);
			}
			public void onDataLoaded(YeWuYuanBaiFangCiShuServerDataVo data,int totalPage){
				switch (totalPage) {
				case -3:
				case 1://正常
					if(null != data){
						// The server's hasNext flag decides whether load-more stays enabled.
						listView.setPullLoadEnable(data.isHasNext());
						List<YeWuYuanBaiFangCiShuServerDataVo.YeWuYuanBaiFangCiShuVo> salesAndReplenishmentVolumnData = data.getData();
						if(null == adapter){
							adapter = new VisitCountAdapter(context, salesAndReplenishmentVolumnData);
							listView.setAdapter(adapter);
						}else{
							// isRefresh is the enclosing method's parameter: a refresh replaces
							// the rows, while load-more appends them.
							if(isRefresh){
								adapter.setData(salesAndReplenishmentVolumnData);
							}else{
								adapter.appendData(salesAndReplenishmentVolumnData);
							}
						}
					}
					break;
				case -2://获取数据失败
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					break;
				case -4://用户未注册
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					break;
				}
				// Only the codes -3 and 1 keep the new page number; every other code rolls back to
				// lastPage.
				if(totalPage != -3 && totalPage != 1){
					pageIndex = lastPage;
				}
				finishLoading();
			}
			
		},showProgress,"正在加载数据...");
	}
	private void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentDate("MM-dd HH:mm"));
		// Cleared on every completed response so the next pull-down is accepted.
		isRefreshing = false;
	}

	@Override
	protected void loadData() {
		listView.setXListViewListener(this);
		weekButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bz:
			// Each button returns early when its range is already active; otherwise it swaps the
			// highlight and reloads from page 1 with a progress dialog.
			if(!isMonthMode)return;
			weekButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_an_icon);
			monthButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_icon);
			isMonthMode = false;
			loadData(true,true);
			break;
		case R.id.btn_by:
			if(isMonthMode)return;
			monthButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_an_icon);
			weekButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_icon);
			isMonthMode = true;
			loadData(true,true);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull is ignored while a refresh is pending. Offline, only the header is stopped and
		// the current rows stay.
		if(isRefreshing)return;
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			loadData(true,false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			// Requests the next page without a progress dialog.
			loadData(false,false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

}
