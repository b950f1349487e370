/*
 * Shows the logged-in user's visit records ten at a time from the server, with pull-to-refresh and
 * load-more on an XListView. processLogic starts the first load, and both list callbacks go
 * through loadData. Its callback either replaces or appends rows, then refreshViews switches
 * between list and empty view and resets the list indicators. The request and its callback share
 * page and refreshing: page is raised before each request and lowered again on failure, and
 * refreshing blocks overlapping pulls until refreshViews clears it. Tapping a row opens the detail
 * screen for that record.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khbf.FenjiuKhbfItemShowActivity;
import com.ixlevel.work.khbf.adapter.BfjlAdapter;
import com.ixlevel.work.khbf.parser.BfjlRequest;
import com.ixlevel.work.khbf.domain.FenJiuKhbfJlServerDataVo;
import com.ixlevel.work.khbf.domain.FenjiuKhbfJlListVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FenjiuBfjlFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView listView;
    private TextView emptyView;
    private List<FenjiuKhbfJlListVo> dataList;
    private BfjlAdapter adapter;
    /**
     * Number of the last page requested; 0 means none yet, so the first request sends page 1.
     */
    private int page = 0;
    /**
     * Set when any load starts and cleared only in refreshViews, so onRefresh and onLoadMore ignore
     * requests while one is still in flight.
     */
    private boolean refreshing = false;

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fenjiu_bfjl_fragment_layout, null);
    }

    @Override
    protected void findViewByid(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.listview);
        emptyView = (TextView) contentView.findViewById(R.id.tv_msg);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The first load shows a dialog and counts as a refresh, so it goes through the same reset
        // of page as a pull.
        this.loadData(true, true);
        listView.setXListViewListener(this);
    }

    /**
     * A refresh resets page to 0 before the increment, so it always asks for page 1; otherwise the
     * next page is asked for, e.g. page 2 after one successful load.
     */
    private void loadData(boolean showDialog, boolean isRefresh) {
        refreshing = true;
        final int lastPage = page;
        if (isRefresh) {
            page = 0;
        }
        page++;
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("page", page);
        params.put("size", 10);
        RequestVo requestVo = new RequestVo(getString(R.string.fenjiu_ke_hu_bai_fang_ji_lu_all), params, new BfjlRequest());
        getDataFromServer(requestVo, new DataCallback() {

            @Override
            public void processData(Object paramObject, int requestType) {
                handleServerData((FenJiuKhbfJlServerDataVo) paramObject, requestType);
            }

            @SuppressWarnings("unused")
            public void handleServerData(FenJiuKhbfJlServerDataVo response, int requestType) {
                switch (requestType) {
                    // Types 1 and -3 both carry data to show; hasNext decides whether load-more
                    // stays enabled.
                    case 1:
                    case -3:
                        if (response != null) {
                            listView.setPullLoadEnable(response.isHasNext());
                            List<FenjiuKhbfJlListVo> result = response.getData();
                            // The first arrival builds the adapter around the received list; later
                            // arrivals replace the rows on a refresh or append them on load-more,
                            // and dataList is reassigned only when replacing.
                            if (adapter == null) {
                                dataList = result;
                                adapter = new BfjlAdapter(getActivity(), dataList);
                                listView.setAdapter(adapter);
                            } else {
                                if (isRefresh) {
                                    dataList = result;
                                    adapter.setData(dataList);
                                } else {
                                    adapter.addData(result);
                                }
                            }
                        } else {
                            // A null response turns load-more off; on a refresh it clears the
                            // rows, while during load-more the rows already shown stay.
                            listView.setPullLoadEnable(false);
                            if (adapter == null) {
                                dataList = null;
                                adapter = new BfjlAdapter(getActivity(), dataList);
                                listView.setAdapter(adapter);
                            } else {
                                if (isRefresh) {
                                    dataList = null;
                                    adapter.setData(dataList);
                                }
                            }
                        }
                        break;
                    // Failure rolls page back, so the next load-more asks for the same page again.
                    case -2:
                        page = lastPage;
                        ToastUtils.showToast(BaseApplication.getInstance(), "获取拜访记录数据失败！");
                        break;
                    case -4:
                        page = lastPage;
                        ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
                        break;

                    // Unlisted request types return here and skip refreshViews.
                    default:
                        return;
                }
                refreshViews();
            }
        }, showDialog, "正在加载数据");
    }

    @Override
    public void onRefresh() {
        if (refreshing) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            this.loadData(false, true);
        } else {
            ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    /**
     * Runs after every handled response: empty view when there are no rows, then the dialog and
     * both list indicators are stopped, the time label updated and refreshing cleared.
     */
    protected void refreshViews() {
        if (dataList == null || dataList.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        closeProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        refreshing = false;
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while a load is in flight; with network it asks for page + 1 without a dialog.
        if (refreshing) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            this.loadData(false, false);
        } else {
            ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition resolves the position through the list's own adapter, which takes any
        // header rows into account.
        FenjiuKhbfJlListVo item = (FenjiuKhbfJlListVo) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), FenjiuKhbfItemShowActivity.class);
        intent.putExtra("data", item);
        startActivity(intent);
    }
}
