/*
 * Shows a paged, pull-to-refresh list of daily reports fetched for the logged-in user.
 * loadData(boolean, boolean) builds the request with the page counter and hands it to requestData
 * with FenjiuGzrbServerParser. The callback either replaces or appends the list contents, then
 * finishLoading resets the list's refresh state. The page and loading fields are shared by the
 * refresh path, the load-more path and the reload after adding. Returning OK from the add screen,
 * which is started with request code 0, reloads the list from the first page.
 */
package com.ixlevel.work.gzrb;

import android.content.Intent;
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
import com.ixlevel.widget.XListView;
import com.ixlevel.work.gzrb.adapter.GzrbListAdapter;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbServerData;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;
import com.ixlevel.work.gzrb.parser.FenjiuGzrbServerParser;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FenjiuGzrbMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private Button addButton;
    private XListView listView;
    private TextView emptyMsgView;

    private List<FenjiuGzrbVo> dataList;
    private GzrbListAdapter listAdapter;

    /**
     * Last page requested; 0 means nothing has been requested yet, so the first request sends page
     * 1.
     */
    private int page = 0;
    /**
     * True from the start of a request until finishLoading runs in its callback; onRefresh and
     * onLoadMore ignore pulls while it is set.
     */
    private boolean loading = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            // Request code 0 is what onActivityResult checks before reloading the list.
            Intent intent = new Intent(context, GzrbAddActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0) {
            loadData(true, true);
        }
    }

    @Override
    protected void initLogic() {
        loadData(true, true);
    }

    private void loadData(boolean refresh, boolean showDialog) {
        loading = true;
        final int prevPage = page;
        // A refresh resets the counter so the increment below always yields 1; a load-more only
        // advances it, for example from 2 to 3.
        if (refresh) page = 0;
        page++;

        RequestParams params = new RequestParams();
        BaseApplication app = BaseApplication.getInstance();
        params.put("login", app.getLoginName());
        params.put("page", page);
        // Each page holds 10 items.
        params.put("size", 10);

        RequestVo requestVo = new RequestVo(getString(R.string.get_fenjiu_gzrblist), params,
                new FenjiuGzrbServerParser());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int serviceCode) {
                handleResult((FenjiuGzrbServerData) paramObject, serviceCode);
            }

            private void handleResult(FenjiuGzrbServerData serverData, int serviceCode) {
                switch (serviceCode) {
                    // both codes carry a result to show
                    case 1:
                    case -3:
                        if (serverData != null) {
                            // Whether more pages exist comes from the server, so the load-more
                            // footer is enabled only while hasNext is true.
                            listView.setPullLoadEnable(serverData.isHasNext());
                            List<FenjiuGzrbVo> data = serverData.getData();
                            // The first successful result creates the adapter around the returned
                            // list; later results reuse that adapter.
                            if (listAdapter == null) {
                                dataList = data;
                                listAdapter = new GzrbListAdapter(context, dataList);
                                listView.setAdapter(listAdapter);
                            } else {
                                // A refresh replaces the shared list reference and the adapter's
                                // data; a load-more appends to the adapter without reassigning
                                // dataList.
                                if (refresh) {
                                    dataList = data;
                                    listAdapter.setData(dataList);
                                } else {
                                    listAdapter.addData(data);
                                }
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // With no parsed data the list is left as it is and further load-more
                            // is turned off.
                            listView.setPullLoadEnable(false);
                        }
                        break;
                    case -2:
                        // Rolling back the counter makes the next load-more ask for the same page
                        // again; for example, a failed page 3 leaves page at 2.
                        page = prevPage;
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                        break;
                    case -4:
                        page = prevPage;
                        ToastUtils.showToast(getApplicationContext(), "您的手机没有注册！");
                        break;
                    default:
                        break;
                }

                // Runs for every service code, unhandled ones included, so the dialog is dismissed
                // and the loading flag is cleared after each request.
                finishLoading();
            }
        }, showDialog, "正在加载数据...");
    }

    @Override
    protected void initListeners() {
        addButton = (Button) findViewById(R.id.btn_add);
        listView = (XListView) findViewById(R.id.listview);
        emptyMsgView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected void loadData() {
        addButton.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.gzjh_main_activity_layout);
    }

    @Override
    public void onRefresh() {
        if (loading) return;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Passes showDialog false, so only the first load and the reload after adding show the
            // progress dialog.
            loadData(true, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (loading) return;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadData(false, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }

    protected void finishLoading() {
        dismissProgressDialog();
        // The empty message replaces the list when dataList is null or empty, for example before
        // the first successful response or after a refresh that returned no items.
        if (dataList == null || dataList.isEmpty()) {
            emptyMsgView.setText("您还没有日报信息！");
            listView.setVisibility(View.GONE);
            emptyMsgView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyMsgView.setVisibility(View.GONE);
        }
        loading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        // The refresh time label shows the current time as month-day hour:minute.
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
