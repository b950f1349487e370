/*
 * Shows a paged list of the price approvals that the logged-in user has already approved, fetched
 * ten at a time with the "GetMyApprovedApplications" action. Tapping a row opens
 * JiaGeShenPiShowActvity with that row as the "data" extra. Startup, pull-to-refresh and load-more
 * all go through loadData, which shares the page counter and the loading flag. Its callback fills
 * or appends to the adapter, rolls the page back on failure, and always ends in finishLoading
 * to clear the flag and stop the list's indicators.
 */
package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.shenpi.adapter.JiaGeShenPiAdapter;
import com.ixlevel.work.shenpi.parser.JiaGeShenPiListParser;
import com.ixlevel.work.shenpi.domain.JiaGeShenPiListServerInfo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 价格已审批
 */
public class JiaGeYiShenPiActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView listView;
    private JiaGeShenPiAdapter adapter;
    /**
     * Set only when a refresh starts and cleared in finishLoading. onRefresh and onLoadMore
     * are ignored while it is set.
     */
    private boolean loading = false;

    @Override
    protected void initViews() {
        initContentView();
        listView = (XListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initLogic() {
        // The first load counts as a refresh, so it starts at page 1 and shows the progress
        // dialog.
        loadData(true, true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void loadData() {
    }

    protected void initContentView() {
        setContentView(R.layout.yi_shen_pi_layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cast relies on the adapter holding JiaGeShenPiListServerInfo.Info items.
        JiaGeShenPiListServerInfo.Info info = (JiaGeShenPiListServerInfo.Info) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, JiaGeShenPiShowActvity.class);
        intent.putExtra("data", info);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (loading) {
            return;
        }

        boolean isAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isAvailable) {
            // Reloads from page 1 without the progress dialog.
            loadData(true, false);
        } else {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (loading) {
            return;
        }

        boolean isAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());

        if (isAvailable) {
            loadData(false, false);
        } else {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }

    /**
     * Every branch of the callback ends here, so the loading flag and the list's refresh and
     * load-more indicators are always reset once a response arrives.
     */
    protected void finishLoading() {
        // 结束刷新
        dismissProgressDialog();
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
    }

    /**
     * Holds the 1-based number of the last page requested.
     */
    private int page = 0;

    private void loadData(boolean refresh, boolean isShowProgressDialog) {
        final int lastPage = page;
        if (refresh) {
            loading = true;
            page = 0;
        }

        // A refresh sets page to 0, and this step makes it 1. Each later load-more then requests
        // 2, 3 and so on.
        page++;

        RequestParams param = new RequestParams();
        param.put("action", "GetMyApprovedApplications");
        param.put("login", BaseApplication.getInstance().getLoginName());
        param.put("size", 10);
        param.put("page", page);

        RequestVo vo = new RequestVo(getString(R.string.shenqing_jiage), param,
                new JiaGeShenPiListParser());

        DataCallback callback = new DataCallback() {

            @Override
            public void processData(Object paramObject, int taskId) {
                JiaGeShenPiListServerInfo result = (JiaGeShenPiListServerInfo) paramObject;

                switch (taskId) {
                    case 1:
                    // Task ids 1 and -3 are both handled as successful data.
                    case -3:
                        // 加载相关数据
                        if (result != null) {
                            // Whether the server reports another page decides if the list offers
                            // load-more.
                            listView.setPullLoadEnable(result.isHasNext());
                            List<JiaGeShenPiListServerInfo.Info> dataList = result.getData();

                            // The first successful response always creates the adapter, whether it
                            // came from a refresh or a load-more.
                            if (adapter == null) {
                                adapter = new JiaGeShenPiAdapter(context, dataList, true);
                                listView.setAdapter(adapter);
                            } else {
                                if (refresh) {
                                    adapter.setItems(dataList);
                                } else {
                                    // 更多
                                    adapter.addItems(dataList);
                                }
                            }
                        }

                        finishLoading();
                        break;
                    case -2:
                        // 获取服务器数据失败
                        page = refresh ? lastPage : page - 1;
                        ToastUtils.show(BaseApplication.getInstance(),
                                "获取数据失败！");
                        finishLoading();
                        break;

                    case -4:
                        // 手机没有注册
                        page = refresh ? lastPage : page - 1;
                        ToastUtils.show(BaseApplication.getInstance(),
                                "您的手机没有注册，请注册后使用！");
                        finishLoading();
                        break;

                    // Any other task id only resets the UI and leaves the page counter advanced.
                    default:
                        finishLoading();
                        break;
                }

            }

        };
        requestData(vo, callback, isShowProgressDialog, "正在加载数据...");
    }
}
