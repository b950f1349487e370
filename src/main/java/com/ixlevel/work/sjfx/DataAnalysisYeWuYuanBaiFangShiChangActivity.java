/*
 * Shows a paged list of salesperson visit-duration records, for either the last seven days or the
 * last month. A request is sent when the screen first loads, when either range button is tapped,
 * on pull-to-refresh and on load-more. Each request carries the login name, a date range, a page
 * number and a page size of 10. The response either replaces or extends the rows of one shared
 * VisitListAdapter. finishLoading then resets the progress dialog, the pull indicators and the
 * loading flag after every response.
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
import com.ixlevel.work.sjfx.adapter.VisitListAdapter;
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangShiChangServerDataVo;
import com.ixlevel.work.sjfx.parser.YeWuYuanBaiFangShiChangParser;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * <br/><b>任务：</b> 数据分析—拜访时长
 */
public class DataAnalysisYeWuYuanBaiFangShiChangActivity extends BaseActivity implements XListView.IXListViewListener {
    // ===========================================================
    // Field
    // ===========================================================
    private YeWuYuanBaiFangShiChangParser requestHandler;
    /**
     * Created on the first response that has a body and reused afterwards, so the list stays empty
     * until then.
     */
    private VisitListAdapter adapter;

    private Button btnBz, btnBy;
    private XListView listView;

    /**
     * 本月模式or本周模式
     */
    private boolean monthMode = false;
    /**
     * Number of the page last requested; requestPage increments it before sending, so a reset
     * request asks for page 1 and each load-more asks for 2, 3 and so on.
     */
    private int page = 0;
    /**
     * Set only by a reset request and cleared in finishLoading after any response; only
     * onRefresh checks it.
     */
    private boolean loading = false;

    // ===========================================================
    // Method
    // ===========================================================

    @Override
    protected void initViews() {
        setContentView(R.layout.data_analysis_ye_wu_yuan_bai_fang_shi_chang_layout);
    }

    /**
     * Looks up the views that loadData and every later method dereference, so it has to run before
     * them.
     */
    @Override
    protected void initListeners() {
        btnBz = (Button) findViewById(R.id.btn_bz);
        btnBy = (Button) findViewById(R.id.btn_by);
        listView = (XListView) findViewById(R.id.listview);
    }

    /**
     * Registers this activity as the listener for the list and for both range buttons; clicks
     * arrive in onClick below.
     */
    @Override
    protected void loadData() {
        listView.setXListViewListener(this);
        btnBz.setOnClickListener(this);
        btnBy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_bz:
                // Tapping the range that is already active returns early, so it sends no duplicate
                // request.
                if (!monthMode) {
                    return;
                }
                btnBz.setBackgroundResource(R.drawable.btn_sjfx_left_date_an_icon);
                btnBy.setBackgroundResource(R.drawable.btn_sjfx_right_date_icon);
                monthMode = false;

                // Changing the range always restarts at page 1 with a dialog, so the adapter's
                // rows are replaced rather than appended.
                requestPage(true, true);
                break;
            case R.id.btn_by:
                if (monthMode) {
                    return;
                }
                btnBy.setBackgroundResource(R.drawable.btn_sjfx_right_date_an_icon);
                btnBz.setBackgroundResource(R.drawable.btn_sjfx_left_date_icon);
                monthMode = true;
                requestPage(true, true);
                break;
        }
    }

    @Override
    protected void initLogic() {
        // The first load uses week mode, because monthMode starts false.
        requestPage(true, true);
    }

    /**
     * 分页请求数据
     *
     * @param resetPage 重置页码
     */
    private void requestPage(boolean resetPage, boolean dialog) {
        // A reset sets page to 0 so that the increment below yields 1, and it marks a load as in
        // progress.
        if (resetPage) {
            page = 0;
            loading = true;
        }
        page++;
        final int requestedPage = page;
        RequestParams p = new RequestParams();
        p.put("login", BaseApplication.getInstance().getLoginName());

        // The start date is computed from the current time; the end date is always today in the
        // same yyyy-MM-dd format.
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String startDate;
        String endDate;
        if (monthMode) {
            // Goes back to the same day one month earlier; Calendar clamps the day, so the 31st
            // moved into a 30-day month becomes the 30th.
            calendar.add(Calendar.MONTH, -1);
            startDate = f.format(calendar.getTime());
            endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        } else {
            // Going back 6 days makes the range, counted with today, seven days long.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            startDate = f.format(calendar.getTime());
            endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        }
        p.put("startdate", startDate);
        p.put("enddate", endDate);
        p.put("page", page);
        p.put("size", 10);
        // The parser is built once and reused for every later request from this screen.
        if (requestHandler == null) {
            requestHandler = new YeWuYuanBaiFangShiChangParser();
        }
        requestData(new RequestVo(getString(R.string.sjtj_get_ye_wu_yuan_bai_fang_shi_chang), p, requestHandler), new DataCallback<YeWuYuanBaiFangShiChangServerDataVo>() {

            @Override
            public void processData(YeWuYuanBaiFangShiChangServerDataVo o, int taskId) {
                // 1 与 -3 时显示返回的数据
                switch (taskId) {
                    // Only task ids 1 and -3 update the list; if the body is null, the current
                    // rows stay as they are.
                    case 1:
                    case -3:
                        if (o != null) {
                            // Load-more stays enabled only while the server reports another page.
                            listView.setPullLoadEnable(o.isHasNext());
                            final List<YeWuYuanBaiFangShiChangServerDataVo.YeWuYuanBaiFangShiChangVo> visits = o.getData();
                            // resetPage is captured from the enclosing call: a reset replaces the
                            // adapter's rows and a load-more appends to them.
                            if (adapter == null) {
                                adapter = new VisitListAdapter(context, visits);
                                listView.setAdapter(adapter);
                            } else if (resetPage) {
                                adapter.setVisits(visits);
                            } else {
                                adapter.addVisits(visits);
                            }
                        }
                        break;
                    case -4:
                        ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                        break;
                    case -2:
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                        break;
                }
                // Runs for every task id, including ones the switch does not list, so the
                // indicators and the loading flag are always cleared.
                if (!resetPage && (o == null || (taskId != 1 && taskId != -3)) && page == requestedPage) {
                    // A load-more that brought no rows asks for the same page again next time.
                    page--;
                }
                finishLoading();
            }
        }, dialog, "正在加载数据...");
    }

    /**
     * Ends all loading UI, stamps the refresh time as MM-dd HH:mm and allows the next refresh.
     */
    private void finishLoading() {
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentDate("MM-dd HH:mm"));
        loading = false;
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while a reset request is still in flight.
        if (loading) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestPage(true, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more does not check the loading flag; it continues from the current page number.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            requestPage(false, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }
}
