/*
 * Loads a paged list of approved payment applications for the logged-in user, ten per page, and
 * shows them in an XListView that supports pull-to-refresh and load-more. initLogic starts the
 * first load with a progress dialog. onRefresh and onLoadMore both use fetchList, which either
 * restarts at page one or appends the next page. Every response path ends in finishLoading,
 * which closes the dialog, clears the refreshing flag and stops both list animations. Tapping a
 * row opens ShenPiHuoKuanItemShowActivity with that item.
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
import com.ixlevel.work.shenpi.adapter.ShenPiHuoKuanAdapter;
import com.ixlevel.work.shenpi.parser.ShenPiHuoKuanParser;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanListVo;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanServerDataVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 已审批
 */
public class HuoKuanYiShenPiActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private XListView listView;
    private ShenPiHuoKuanAdapter adapter;
    /**
     * Set from the start of a refresh until finishLoading runs, and onRefresh ignores pulls
     * while it is set.
     */
    private boolean refreshing = false;
    /**
     * Number of the last page requested, counting from one once a request has been sent.
     */
    private int page = 0;

    @Override
    protected void initLogic() {
        fetchList(true, true);
    }

    /**
     * page is raised before the request is sent. A refresh resets it to 0 and then raises it, so
     * it asks for page 1, and each load-more asks for the next number. refreshDialog only decides
     * whether a progress dialog is shown.
     */
    private void fetchList(final boolean refresh, boolean refreshDialog) {
        final int previousPage = page;
        if (refresh) {
            refreshing = true;
            page = 0;
        }
        page++;
        RequestParams params = new RequestParams();
        params.put("action", "GetMyApprovedApplications");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("size", 10);
        params.put("page", page);
        requestData(new RequestVo(getString(R.string.shenqing_huokuan), params, new ShenPiHuoKuanParser()), new DataCallback() {

            @Override
            public void processData(Object object, int requestCode) {
                ShenPiHuoKuanServerDataVo data = (ShenPiHuoKuanServerDataVo) object;
                handleResult(data, requestCode);
            }

            // Codes 1 and -3 both show the data. The first response creates the adapter, and later
            // ones replace the items on refresh or append them on load-more. Load-more stays
            // enabled only while the server reports a next page.
            public void handleResult(ShenPiHuoKuanServerDataVo data, int requestCode) {
                switch (requestCode) {
                    case 1:
                    case -3:
                        if (data != null) {
                            listView.setPullLoadEnable(data.isHasNext());
                            List<ShenPiHuoKuanListVo> datas = data.getData();
                            if (adapter == null) {
                                adapter = new ShenPiHuoKuanAdapter(context, datas, true);
                                listView.setAdapter(adapter);
                            } else {
                                if (refresh)
                                    adapter.setItems(datas);
                                else
                                    adapter.addItems(datas);
                            }
                        }
                        finishLoading();
                        break;
                    case -4:
                        // Restores the page number from before this request so the next load-more
                        // asks for the same page again: if page 2 fails, page drops to 1 and the
                        // next load-more requests 2.
                        page = previousPage;
                        ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
                        finishLoading();
                        break;
                    case -2:
                        page = previousPage;
                        ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
                        finishLoading();
                        break;
                    // Any other code keeps the page number as it was raised.
                    default:
                        finishLoading();
                        break;
                }
            }
        }, refreshDialog, "正在加载数据...");
    }

    /**
     * Runs on every result path so the dialog and the list's header and footer animations do not
     * stay active. It also stamps the current time as the last refresh time.
     */
    protected void finishLoading() {
        dismissProgressDialog();
        refreshing = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.format("MM-dd HH:mm"));
    }

    @Override
    protected void loadData() {
        // listView must already have been assigned by initListeners before these listeners can be
        // attached.
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initListeners() {
        listView = (XListView) findViewById(R.id.listview);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.yi_shen_pi_layout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShenPiHuoKuanListVo item = (ShenPiHuoKuanListVo) parent.getItemAtPosition(position);
        // The detail screen gets the amount copied into totalAmount and receives the item under
        // the "data" extra.
        item.setTotalAmount(item.getAmount());
        Intent intent = new Intent(context, ShenPiHuoKuanItemShowActivity.class);
        intent.putExtra("data", item);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Skips a new refresh while one is still running.
        if (refreshing)
            return;
        if (NetworkUtils.isConnected(getApplicationContext())) {
            fetchList(true, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // With no connection a toast is shown and the footer is stopped, and page stays the same.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            fetchList(false, false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }
}
