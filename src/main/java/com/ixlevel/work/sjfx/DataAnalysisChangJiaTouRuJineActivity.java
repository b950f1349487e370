/*
 * Fetches pages of records from the server for a recent date range and shows them in a
 * pull-to-refresh list. initViews binds the layout, initListeners wires the two range buttons and
 * the list callbacks, and initLogic reads the intent flag and makes the first request. Every
 * request goes through loadData(boolean, boolean), which builds the parameters, picks one of two
 * URLs and passes the parsed result to handleResult. handleResult fills or extends the adapter and
 * then calls finishLoading. The page, loading and monthMode fields are shared by the button
 * clicks, refresh and load-more paths.
 */
package com.ixlevel.work.sjfx;

import android.view.View;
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
import com.ixlevel.widget.XListView;
import com.ixlevel.work.sjfx.adapter.ChangJiaTouRuJineAdapter;
import com.ixlevel.work.sjfx.parser.ChangJiaTouRuJineParser;
import com.ixlevel.work.sjfx.domain.KehuChangJiaTouRuJineServerDataVo;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class DataAnalysisChangJiaTouRuJineActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView titleView;
    private TextView headTitleView;
    private Button weekButton;
    private Button monthButton;
    private XListView listView;
    private ChangJiaTouRuJineAdapter adapter;
    //当前页
    private int page = 0;
    //数据是否正在加载
    private boolean loading = false;
    //查询方式,是否按月查询
    private boolean monthMode = false;
    /**
     * Set once in initLogic from the "isBm" extra, defaulting to false; it chooses which of the
     * two URL string resources loadData requests.
     */
    private boolean bmMode = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_by:
                // Clicking the button of the range already shown returns without a request, so
                // repeated taps do not reload.
                if (monthMode == true) {
                    return;
                }
                monthButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_an_icon);
                weekButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_icon);
                monthMode = true;

                // Switching range always starts again from page 1 and replaces the adapter
                // contents.
                loadData(true, true);
                break;
            case R.id.btn_bz:
                if (monthMode == false) {
                    return;
                }
                weekButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_an_icon);
                monthButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_icon);
                monthMode = false;

                loadData(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogic() {
        // Must be read before the first loadData call, because that call already uses it to pick
        // the URL.
        bmMode = getIntent().getBooleanExtra("isBm", false);
        loadData(true, true);
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isRefresh, boolean isShowDialog) {
        // A refresh resets page to 0 so the increment below asks for page 1; a load-more just
        // advances it, e.g. from 1 to 2.
        if (isRefresh) {
            page = 0;
            // Only refreshes set loading, so onRefresh can skip overlapping refreshes; load-more
            // does not check this flag.
            loading = true;
        }
        page++;
        //获取客户厂家投入金额 参数
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String min, max;
        if (monthMode) {
            // Month mode sends yesterday through today, two calendar days.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            min = formatter.format(calendar.getTime());
            max = DateUtils.getCurrentTime("yyyy-MM-dd");
        } else {
            // Week mode goes back six days, so today is included in a seven-day span.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            min = formatter.format(calendar.getTime());
            max = DateUtils.getCurrentTime("yyyy-MM-dd");
        }
        params.put("startdate", min);
        params.put("enddate", max);
        params.put("page", page);
        // Ten items per page; the page number counts these fixed-size pages.
        params.put("size", 10);

        //网络请求
        String url;
        if (bmMode) {
            url = getString(R.string.sjtj_get_ke_hu_chang_jia_tou_ru_jine_bm);
        } else {
            url = getString(R.string.sjtj_get_ke_hu_chang_jia_tou_ru_jine);
        }
        RequestVo requestVo = new RequestVo(url, params, new ChangJiaTouRuJineParser());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object o, int what) {
                handleResult((KehuChangJiaTouRuJineServerDataVo) o, what);
            }

            /**
             * 处理网络结果
             */
            public void handleResult(KehuChangJiaTouRuJineServerDataVo vo, int what) {
                switch (what) {
                    case 1:
                    // Codes 1 and -3 are handled the same way: both deliver a parsed result to
                    // show.
                    case -3:
                        if (vo != null) {
                            // Load-more stays enabled only while the server reports another page.
                            listView.setPullLoadEnable(vo.isHasNext());
                            List<KehuChangJiaTouRuJineServerDataVo.KehuChangJiaJineVo> changJiatoutJineList = vo.getData();
                            // The adapter is created on the first response with data; after that a
                            // refresh replaces its rows and a load-more appends them.
                            if (adapter == null) {
                                adapter = new ChangJiaTouRuJineAdapter(context, changJiatoutJineList);
                                listView.setAdapter(adapter);
                            } else {
                                if (isRefresh) {
                                    adapter.setData(changJiatoutJineList);
                                } else {
                                    adapter.appendData(changJiatoutJineList);
                                }
                            }
                        }
                        break;
                    case -2:
                        // A failed load-more rolls page back so the next attempt asks for the same
                        // page; a refresh needs no rollback because it resets page anyway.
                        if (!isRefresh) {
                            page--;
                        }
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                        break;
                    case -4:
                        ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                        break;
                    default:
                        break;
                }
                //结束加载状态
                finishLoading();
            }
        }, isShowDialog, "正在加载数据...");
    }

    /**
     * 结束加载状态：关闭进度框，停止刷新和加载更多
     */
    private void finishLoading() {
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        // Updates the time label shown by the list header after each completed request.
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        loading = false;
    }

    @Override
    protected void initListeners() {
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.data_analysis_ke_hu_chang_jia_tou_ru_jine_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        headTitleView=(TextView)findViewById(R.id.tv_head_title);
        weekButton = (Button) findViewById(R.id.btn_bz);
        monthButton = (Button) findViewById(R.id.btn_by);
        listView = (XListView) findViewById(R.id.listview);

    }

    /**
     * Left empty; the first request is made from initLogic instead.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void onRefresh() {
        //数据正在加载，直接返回
        if (loading)
            return;
        //判断网络是否可用
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // A pull-to-refresh shows no progress dialog, since the list header already shows
            // progress.
            loadData(true, false);
        } else {
            // Without a network no request is made, so the header is stopped here because
            // finishLoading will not run.
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        //判断网络是否可用
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadData(false, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            // Stops the footer indicator directly, since no request was sent to end it.
            listView.stopLoadMore();
        }
    }
}
