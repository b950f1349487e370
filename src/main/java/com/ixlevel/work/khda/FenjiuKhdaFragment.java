/*
 * Shows the user's customer records sorted by distance from the current location, with a search
 * box at the head of the list. loadData first tries the customer cache; with cached rows it sorts
 * at once if the last fix is recent, otherwise it asks for a new fix and sorts when
 * onLocationChanged arrives. With no cached rows, or on pull-to-refresh, loadKhLx fetches customer
 * types, stores them in KhLxDao, and then loadKhda fetches the customers. Sorting runs in run() on
 * a worker thread, which posts message 1 so the handler rebuilds the adapter on the main thread.
 * needReload lets other screens force a reload on resume.
 */
package com.ixlevel.work.khda;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.adapter.KhDaListAdapter;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.loopj.android.http.RequestParams;
import com.xjh.location.LocationService;
import com.xjh.location.listener.LocationCallback;

import java.util.ArrayList;
import java.util.List;

public class FenjiuKhdaFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, LocationCallback, Runnable {
    /**
     * Static so other screens can set it; onResume calls loadData while it is true, and loadData
     * clears it.
     */
    public static boolean needReload = false;   // 客户对象数据需要重新加载
    private XListView listView;
    private TextView emptyView;
    private KhLxDao khLxDao;
    private LatLng location;  // 当前位置
    private List<FenJiuKhdaVo> dataList;
    private KhDaListAdapter adapter;
    private LayoutInflater inflater;
    private EditText searchEdit;
    private ImageButton clearButton;
    /**
     * True while a sort waits for a location fix; onLocationChanged starts the sort thread only
     * when this is set, then clears it.
     */
    private boolean locationPending = true;  // 是否正在定位
    /**
     * Set when dataList came from the server; run() then writes it to the cache before reading the
     * cache back.
     */
    private boolean cacheDirty = false;
    private InputMethodManager inputMethodManager;
    /**
     * Starts true, so pulls are ignored until the first updateViews clears it.
     */
    private boolean refreshing = true;

    /**
     * 排序完成后刷新列表
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent only by run() after sorting; a new adapter is built around the
            // sorted list, and updateViews then reapplies the search text.
            if (msg.what == 1) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter = new KhDaListAdapter(getActivity(), dataList, false);
                listView.setAdapter(adapter);
                updateViews();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear) {
            searchEdit.getText().clear();
        }
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Registered here and removed in onDestroy, so location callbacks reach the fragment for
        // its whole life.
        LocationService.getInstance(getActivity()).addListener(this);
        this.inflater = inflater;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        return inflater.inflate(R.layout.fenjiu_khda_fragment, null);
    }

    @Override
    protected void findViewByid(View contentView) {
        listView = (XListView) contentView.findViewById(R.id.listview);
        emptyView = (TextView) contentView.findViewById(R.id.tv_msg);
    }

    @Override
    protected void setListener() {
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
    }

    @Override
    protected void processLogic() {
        initSearchHeader();
        loadData();
    }

    private void initSearchHeader() {
        View headView = inflater.inflate(R.layout.search_bar, null);
        searchEdit = (EditText) headView.findViewById(R.id.query);
        clearButton = (ImageButton) headView.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions.
        listView.addHeaderView(headView);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the rows by the current text; the clear button shows only
                // while there is text.
                adapter.getSearchFilter().filter(s);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void loadData() {
        needReload = false;
        if (khLxDao == null) khLxDao = new KhLxDao(getActivity());
        // 从本地加载数据
        dataList = CustomerCache.getInstance().getCustomers();
        // 如果有本地数据，则刷新界面
        if (dataList != null && dataList.size() > 0) {
            cacheDirty = false;
            showProgressDialog("正在智能排序...");
            Location bestLocation = LocationService.getInstance(getActivity()).getLastLocation();
            // A fix within 0.01 degrees of 0,0 is treated as no fix; e.g. latitude 0.005 and
            // longitude -0.003 is discarded.
            if (bestLocation != null && Math.abs(bestLocation.getLatitude() - 0) < 0.01d
                    && Math.abs(bestLocation.getLongitude() - 0) < 0.01d)
                bestLocation = null;
            // The fix is used only if it is under five minutes old (300000 ms); a fix taken six
            // minutes ago leads to requestLocation, and the sort waits for onLocationChanged.
            if (bestLocation != null && System.currentTimeMillis() - bestLocation.getTime() < 5 * 60 * 1000) {
                location = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
                // 启动客户排序线程
                new Thread(this).start();
                // Cleared once the thread has started, so a later location callback does not start
                // a second sort.
                locationPending = false;
            } else {
                requestLocation(); // 重新定位
            }
            // With cached rows the server is not contacted.
            return;
        }
        // No cached rows: fetch types first, then customers, with a progress dialog.
        loadKhLx(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) loadData();
    }

    private void loadKhLx(boolean showProgress) {
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        RequestVo requestVo = new RequestVo(getString(R.string.getkhlx), params, new KhLxParser());
        getDataFromServer(requestVo,
                new DataCallback() {
                    @SuppressWarnings({"unchecked", "unused"})
                    @Override
                    public void processData(Object paramObject, int requestType) {
                        handleKhLxResult((List<KhLxVo>) paramObject, requestType);
                    }

                    public void handleKhLxResult(List<KhLxVo> response, int requestType) {
                        // On -3 the customer request still follows but no types are saved; any
                        // type other than 1 stops here with a toast.
                        if (requestType == -3) {
                            loadKhda(showProgress);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            updateViews();
                        } else if (requestType != 1) {
                            updateViews();
                            ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败");
                        } else {
                            // Types are stored only on type 1 with a non-null list.
                            if (response != null) khLxDao.saveAll(response);
                            // 加载客户列表
                            loadKhda(showProgress);
                        }

                    }
                }, showProgress, "正在加载数据");
    }

    private void loadKhda(final boolean showProgress) {
        // Marks the list as coming from the server, so run() caches it before sorting.
        cacheDirty = true;
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", params, KhdaParser.getInstance());
        getDataFromServer(requestVo, new DataCallback() {

            @SuppressWarnings({"unchecked", "unused"})
            @Override
            public void processData(Object paramObject, int requestType) {
                handleKhdaResult((List<FenJiuKhdaVo>) paramObject, requestType);
            }

            public void handleKhdaResult(List<FenJiuKhdaVo> data, int requestType) {
                // dataList takes the received list (null for -3) before the branch; a failed
                // request keeps the rows already shown.
                if (requestType == 1 || requestType == -3) dataList = data;
                // On -3 the list is shown unsorted and cached at once; only type 1 goes on to the
                // distance sort.
                if (requestType == -3) {
                    adapter = new KhDaListAdapter(getActivity(),
                            dataList, false);
                    listView.setAdapter(adapter);
                    CustomerCache.getInstance().saveCustomers(dataList);
                } else if (requestType != 1) {
                    ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败");
                } else {
                    // A sort started by a fix during the request has already cleared the flag.
                    cacheDirty = true;
                    if (showProgress) showProgressDialog("正在为处理数据...");
                    Location bestLocation = LocationService.getInstance(getActivity()).getLastLocation();
                    if (bestLocation != null && Math.abs(bestLocation.getLatitude() - 0) < 0.01d
                            && Math.abs(bestLocation.getLongitude() - 0) < 0.01d)
                        bestLocation = null;
                    // Same five-minute freshness rule as in loadData; otherwise the sort waits for
                    // a new fix.
                    if (bestLocation != null && System.currentTimeMillis() - bestLocation.getTime() < 5 * 60 * 1000) {
                        location = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
                        // 启动客户排序线程
                        new Thread(FenjiuKhdaFragment.this).start();
                        locationPending = false;
                    } else {
                        requestLocation(); // 重新定位
                    }
                }
                // Runs before any background sort has finished, so on type 1 the rows are rebuilt
                // again when the handler receives message 1.
                updateViews();
            }
        }, showProgress, "正在加载客户档案...");
    }

    @Override
    public void run() {
        if (dataList == null) return;
        if (cacheDirty) {
            CustomerCache.getInstance().saveCustomers(dataList);
        }
        dataList = CustomerCache.getInstance().getCustomers();
        dataList = DeviceUtils2.sortByDistance(dataList, location);
        handler.sendEmptyMessage(1);
        cacheDirty = false;
    }

    private void requestLocation() {
        // The flag is set before the CacheUtils call, so a location callback that follows finds it
        // set and starts the sort.
        locationPending = true;
        CacheUtils.pauseLocationService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationService.getInstance(getActivity()).removeListener(this);
    }

    /**
     * Called after every request outcome and after sorting: closes the dialog, picks list or empty
     * view, stops both list indicators and clears refreshing. It then reapplies the current search
     * text, so a rebuilt adapter keeps the user's filter.
     */
    public void updateViews() {
        closeProgressDialog();
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        refreshing = false;
        if (adapter != null) {
            String content = searchEdit.getText().toString();
            adapter.getSearchFilter().filter(content);
            if (content.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // A null fix keeps the previous location, and any sort started here uses that.
        if (newLocation != null) location = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
        if (locationPending) {
            new Thread(FenjiuKhdaFragment.this).start();
            locationPending = false;
        }
    }

    @Override
    public void onRefresh() {
        if (refreshing) return;
        // Without network no callback will reach updateViews, so the pull indicator is stopped
        // here.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
            refreshing = false;
            return;
        }
        // The new list will be cached before sorting, and the next location callback may start a
        // sort.
        locationPending = true;
        cacheDirty = true;
        refreshing = true;
        // No progress dialog here; the pull indicator shows progress instead.
        loadKhLx(false);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved through the list, so header rows such as the search bar are
        // taken into account.
        FenJiuKhdaVo vo = (FenJiuKhdaVo) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), KhDaShowActivity.class);
        intent.putExtra("data", vo);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard; returning false lets the list still handle
        // scrolling and clicks.
        hideKeyboard();
        return false;
    }

    /**
     * 隐藏软键盘
     */
    void hideKeyboard() {
        // Skipped when the window's soft input mode is the hidden state; a focused view is also
        // needed for its window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
