/*
 * Shows a searchable list of 大件促销品 fetched from the server for the logged-in user and returns the
 * tapped item to the caller. initLogic reads the caller's "data" string array, then
 * loadData(boolean) sends a request whose callback builds or refreshes the adapter and always ends
 * in finishLoading, which clears the loading flag. Typing in the query box filters the adapter
 * and toggles the clear button. Pull-to-refresh reloads without a dialog when idle and online, and
 * touching the list hides the keyboard. The loading flag is shared by loadData and onRefresh, so a
 * refresh is ignored while a request is in flight.
 */
package com.ixlevel.work.khda;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.ixlevel.work.khda.adapter.DaJianCuXiaoPinAdapter;
import com.ixlevel.work.khda.parser.DaJianCuXiaoPinParser;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 检索+选择大件促销品
 */
public class SearchDaJianCuXiaoPinActivity extends BaseActivity implements TextWatcher, View.OnTouchListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * 数据适配器
     */
    private DaJianCuXiaoPinAdapter adapter;

    private EditText queryEdit;

    private ImageButton clearButton;

    private XListView listView;

    private InputMethodManager inputMethodManager;

    private TextView titleView;

    /**
     * Starts true so a pull-to-refresh before the first response is ignored; set at the start of
     * each request and cleared only in finishLoading.
     */
    private boolean loading = true;

    /**
     * Strings passed in by the caller under "data"; null when the caller sent none, which is why
     * it is checked before reaching the adapter.
     */
    private String[] selectedData;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear) {
            // Clearing the text fires onTextChanged with an empty sequence, which hides this
            // button and resets the adapter's filter.
            queryEdit.getText().clear();
        }
    }

    @Override
    protected void initLogic() {
        selectedData = getIntent().getStringArrayExtra("data");
        // true shows the progress dialog with the loading message for the first load.
        loadData(true);
    }

    private void loadData(boolean isDisplay) {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        RequestVo requestVo = new RequestVo(getString(R.string.get_da_jian_cu_xiao), params,
                new DaJianCuXiaoPinParser());
        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object paramObject, int resultCode) {
                // The parser's output arrives as a raw Object, is cast to List and is treated as a
                // list of DaJianCuXiaoPinVo in handleResult.
                handleResult((List) paramObject, resultCode);
            }

            public void handleResult(List<DaJianCuXiaoPinVo> data, int resultCode) {
                switch (resultCode) {
                // -3 is handled the same way as success
                case -3:
                case 1:
                    // The first successful response creates and attaches the adapter; later
                    // refreshes reuse the same instance and only swap its data.
                    if (adapter == null) {
                        adapter = new DaJianCuXiaoPinAdapter(context, data);
                        // The caller's selection is pushed to the adapter before it is attached or
                        // its data replaced.
                        if (selectedData != null) {
                            adapter.setSelectedData(selectedData);
                        }
                        listView.setAdapter(adapter);
                    } else {
                        if (selectedData != null) {
                            adapter.setSelectedData(selectedData);
                        }
                        adapter.setData(data);
                    }
                    // Every branch ends here, so the dialog and the pull-to-refresh header are
                    // always reset and loading is cleared, even on failure or an unknown code.
                    finishLoading();
                    break;
                case -2:
                    ToastUtils.showToast(getApplicationContext(), "获取数据失败!");
                    finishLoading();
                    break;
                case -4:
                    ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                    finishLoading();
                    break;
                default:
                    finishLoading();
                    break;
                }
            }
        }, isDisplay, "正在加载数据...");
    }

    protected void finishLoading() {
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        // Also records the refresh time shown in the list header, formatted as month-day
        // hour:minute, e.g. 03-15 14:07.
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        loading = false;
    }

    @Override
    protected void loadData() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Paging is off because the whole list comes from one request, so onLoadMore stays empty.
        listView.setPullLoadEnable(false);
        listView.setOnTouchListener(this);
        clearButton.setOnClickListener(this);
        queryEdit.addTextChangedListener(this);
    }

    @Override
    protected void initListeners() {
        // Finds the views that loadData() wires up, so these lookups must have run first or those
        // listener calls would hit null fields.
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("选择大件促销品");
        listView = (XListView) findViewById(R.id.listview);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        queryEdit = (EditText) findViewById(R.id.query);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.search_product_layout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    void hideKeyboard() {
        // Hides the keyboard only when the window isn't already set to keep it hidden and some
        // view holds focus, whose window token hideSoftInputFromWindow needs.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh while a request is outstanding is dropped; the header then stays in its
        // refreshing state until that request's callback calls finishLoading.
        if (loading) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadData(false);
        } else {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DaJianCuXiaoPinVo vo = (DaJianCuXiaoPinVo) parent.getItemAtPosition(position);
        // A null item leaves the screen open without setting a result.
        if (vo == null) {
            return;
        }
        // The chosen item replaces the caller's "data" string array on the same intent and is sent
        // back as RESULT_OK before the screen closes.
        setResult(RESULT_OK, getIntent().putExtra("data", vo));
        exitActivity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch to the list, so scrolling and item clicks still work.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        // Text typed before the first response isn't applied, because the adapter doesn't exist
        // yet.
        if (adapter != null)
            adapter.getItemFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
