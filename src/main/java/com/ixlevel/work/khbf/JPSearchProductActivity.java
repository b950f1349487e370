/*
 * Lets the user pick one competitor product for a visit and returns it to the caller.
 * loadJpData loads the whole competitor list in one request, and the text box filters it
 * through the adapter's search filter. Ids already chosen arrive as the "data" string array;
 * picking one of them shows a warning instead of returning. A valid pick is put back into the
 * launching intent under "data" and returned with RESULT_OK. Touching the list hides the soft
 * keyboard.
 */
package com.ixlevel.work.khbf;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khbf.adapter.KhbfProductAdapter;
import com.ixlevel.work.khbf.parser.JpDataParser;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.List;

/**
 * 选择拜访界面竞品
 */
public class JPSearchProductActivity extends BaseActivity implements
        TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tvTitle;
    private EditText queryEdit;
    private ImageButton clearButton;
    private XListView listView;
    private KhbfProductAdapter adapter;
    private List<KHBFjpVo> products; // 竞品数据
    private InputMethodManager inputMethodManager;

    /**
     * Competitor ids already chosen by the caller; onItemClick compares them with KHBFjpVo.getJpId
     * and they are handed to the adapter once.
     */
    private String[] selectedIds;// 已经选择的竞品商品
    /**
     * Starts true and is set again when a request begins, so onRefresh is ignored until
     * finishLoading clears it.
     */
    private boolean loading = true;

    @Override
    protected void initViews() {
        setContentView(R.layout.search_product_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initListeners() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("请选择竞品");
        queryEdit = (EditText) findViewById(R.id.query);// 输入框
        clearButton = (ImageButton) findViewById(R.id.search_clear);// 清除按钮
        listView = (XListView) findViewById(R.id.listview);// 商品列表
    }

    @Override
    protected void initLogic() {
        // Read before the first request, because the adapter created in the callback receives
        // these ids.
        selectedIds = getIntent().getStringArrayExtra("data");
        loadJpData();
    }

    /**
     * 加载竞品数据
     */
    private void loadJpData() {
        loading = true;
        // The request carries only the login name; there is no paging, which is why load-more is
        // disabled.
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        RequestVo requestVo = new RequestVo(
                getString(R.string.get_jpdata), params, new JpDataParser());

        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object object, int resultCode) {
                List<KHBFjpVo> data = (List<KHBFjpVo>) object;
                onProductsLoaded(data, resultCode);
            }

            // 处理获得的产品信息
            private void onProductsLoaded(List<KHBFjpVo> data, int resultCode) {
                // Runs before the switch, so refresh indicators stop and loading clears for every
                // result code, including unhandled ones.
                finishLoading();
                switch (resultCode) {
                case 1: // 请求成功
                case -3:
                    products = data;
                    // selectedIds is applied only when the adapter is first created; a refresh
                    // reuses the adapter and only swaps its data.
                    if (adapter == null) {
                        adapter = new KhbfProductAdapter(context, products);
                        adapter.setSelectedIds(selectedIds);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(products);
                    }
                    dismissProgressDialog();
                    break;
                case -2: // 错误信息
                    ToastUtils.show(getApplicationContext(), "获取竞品数据失败！");
                    dismissProgressDialog();
                    break;
                case -4: // 未注册
                    ToastUtils.show(getApplicationContext(), "您的手机未注册，请注册后使用！");
                    // An unregistered phone closes the picker without setting a result.
                    exitActivity();
                    dismissProgressDialog();
                    break;
                }

            }

        }, true, "正在加载数据...");
    }

    /**
     * 更新刷新控件
     * 
     */
    protected void finishLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.format("MM-dd HH:mm"));
        loading = false;
    }

    @Override
    protected void loadData() {
        clearButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Pull-to-load is disabled because the whole list arrives in one response; onLoadMore is
        // accordingly empty.
        listView.setPullLoadEnable(false);
        listView.setOnTouchListener(this);
        queryEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_clear:// 清空按钮
            queryEdit.getText().clear();
            break;
        default:
            break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while there is text. Filtering is skipped until the first
        // load has created the adapter, so text typed earlier is not applied to the results.
        if (s != null && s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.getSearchFilter().filter(s);
        }
    }

    // 触摸列表时关闭虚拟键盘
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false lets the list still scroll and handle item clicks after the keyboard is
        // hidden.
        return false;
    }

    /**
     * 隐藏软键盘
     * 
     */
    void hideKeyboard() {
        // The keyboard is left alone when the window's soft input mode is exactly
        // SOFT_INPUT_STATE_HIDDEN. The focused view is needed because its window token is what the
        // hide call takes.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a request is in flight is dropped. Without a network a toast is shown, the
        // refresh is stopped, and the list keeps its current data.
        if (loading) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadJpData();
        } else {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        KHBFjpVo vo = (KHBFjpVo) parent.getItemAtPosition(position);
        // 判断产品是否已经选择
        if (Arrays.asList(selectedIds).contains(vo.getJpId())) {
            MyDialog dialog = createMessageDialog("提示",
                    "此商品已经选择了，请重新选择！", new MyDialog.MyDialogListener() {

                        @Override
                        public void onClickListener() {
                        }
                    });
            dialog.show();
        } else {
            // The launching intent is reused as the result, so its "data" extra, which held the id
            // array, is replaced by the chosen KHBFjpVo.
            setResult(RESULT_OK, getIntent().putExtra("data", vo));
            exitActivity();
        }
    }

    @Override
    protected MyDialog createMessageDialog(String title, String message,
                                           MyDialog.MyDialogListener listener) {
        // The dialog body is a 20sp TextView sized to its content, built here instead of taken
        // from the base class version.
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(message);
        view.setTextSize(20);
        return new MyDialog(context, title, view, false, listener);
    }

}
