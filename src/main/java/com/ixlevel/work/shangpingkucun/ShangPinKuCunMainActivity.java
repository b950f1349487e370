/*
 * Shows a stock list for the logged-in user in a pull-to-refresh XListView, with a search bar
 * added as its header. initListeners finds the list view and turns off load-more, initLogic
 * attaches the search header and starts the first request, and loadData() registers this activity
 * as the refresh listener. Each request posts the login name, and the callback either builds a new
 * ShangPinKcAdapter or shows an error toast, always finishing in finishLoading. The loading
 * flag is shared by loadData and onRefresh, so a pull cannot start a second request while one is
 * running, and typing in the header filters the current adapter locally.
 */
package com.ixlevel.work.shangpingkucun;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.shangpingkucun.domain.ShangPinKcVo;
import com.ixlevel.work.shangpingkucun.parser.ShangPinKcParser;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 商品库存查询
 */
public class ShangPinKuCunMainActivity extends BaseActivity implements XListView.IXListViewListener {
    private EditText searchEditText;
    private ImageButton clearButton;
    private XListView listView;
    private ShangPinKcAdapter adapter;
    /**
     * Set when a request starts and cleared only in finishLoading, which every response branch
     * calls.
     */
    private boolean loading = false;

    @Override
    public void onClick(View v) {
        // Clearing with null fires the text watcher with empty text, which hides the clear button
        // and filters with an empty string that matches every item.
        switch (v.getId()) {
            case R.id.search_clear:
                searchEditText.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * Needs listView to be assigned already by initListeners; the header is attached before any
     * adapter is set, so the list starts empty until data arrives.
     */
    private void initSearchBar() {
        View headView = getLayoutInflater().inflate(R.layout.search_bar, null);
        searchEditText = (EditText) headView.findViewById(R.id.query);
        clearButton = (ImageButton) headView.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        listView.addHeaderView(headView);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // The search bar can be typed into before the first response arrives, so filtering
                // is skipped while adapter is still null.
                if (adapter == null) {
                    return;
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setAdapter(null);
    }

    @Override
    protected void initLogic() {
        initSearchBar();
        loadData(true);
    }

    /**
     * isLoadAll is passed on to requestData together with the progress message, and BaseActivity
     * decides what it does there.
     */
    private void loadData(boolean isLoadAll) {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        RequestVo vo = new RequestVo(getString(R.string.get_spkc), params, new ShangPinKcParser());
        requestData(vo, new DataCallback() {

            @Override
            public void processData(Object object, int flag) {
                onDataLoaded((List<ShangPinKcVo>) object, flag);
            }

            private void onDataLoaded(List<ShangPinKcVo> data, int flag) {
                int respCode = flag;
                // Codes -4 and -2 only show a toast and keep the existing list; -3 and 1 replace
                // the adapter with one built from data, which the adapter turns into an empty list
                // if null; any other code just ends the request.
                switch (respCode) {
                    case -4:
                        ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                        finishLoading();
                        return;
                    case -2: // 获取数据失败
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                        finishLoading();
                        return;
                    case -3:
                    case 1:
                        adapter = new ShangPinKcAdapter(context, data);
                        listView.setAdapter(adapter);
                        adapter.getFilter().filter(searchEditText.getText());
                        finishLoading();
                        break;
                    default:
                        finishLoading();
                        break;
                }
            }
        }, isLoadAll, "正在加载数据...");
    }

    /**
     * Ends a request in every case: hides the progress dialog, stops both pull indicators, stamps
     * the refresh time as month-day hour:minute, and resets loading so the next pull is accepted.
     */
    private void finishLoading() {
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        loading = false;
    }

    @Override
    protected void loadData() {
        listView.setXListViewListener(this);
    }

    @Override
    protected void initListeners() {
        listView = (XListView) findViewById(R.id.listview);
        // Load-more stays off, which is why onLoadMore is empty and only a pull-to-refresh reloads
        // the list.
        listView.setPullLoadEnable(false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shang_pin_ku_cun_main);
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a request is in flight; without network a toast is shown and
        // the pull header is stopped, and loading stays false.
        if (loading) return;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadData(true);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }
}
