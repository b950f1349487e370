/*
 * Lets the user pick one product from a searchable list and return it to the caller. The list
 * comes first from the local ProductDao table. Only when that table yields nothing does it fetch
 * from the server, and a pull-to-refresh fetches again, replacing the table whenever the server
 * returns a non-empty list. Typing filters the adapter, and touching the list hides the keyboard.
 * Tapping a product either warns that it is already in the caller's "selects" array or returns it
 * in the "data" extra with RESULT_OK.
 */
package com.ixlevel.work.shenqing;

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
import com.ixlevel.work.khbf.adapter.ProductListAdapter;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.List;

public class SearchProductActivity extends BaseActivity implements TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView titleView;
    private EditText queryEdit;
    private ImageButton clearButton;
    private XListView listView;
    private List<ProductVo> products;
    private ProductListAdapter productAdapter;
    private InputMethodManager inputMethodManager;
    private ProductDao productDao;
    /**
     * Product ids the caller has already chosen, from the "selects" extra. It may be null, in
     * which case nothing is blocked or marked.
     */
    private String[] selectedPids;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear) {
            queryEdit.getText().clear();
        }
    }

    @Override
    protected void loadData() {
        clearButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        // Loading more by pulling up is turned off: the whole list arrives in one request and
        // onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        listView.setOnTouchListener(this);
        queryEdit.addTextChangedListener(this);
    }

    @Override
    protected void initLogic() {
        titleView.setText("请选择商品");
        selectedPids = getIntent().getStringArrayExtra("selects");
        // If the cached table has products they are shown at once and no request is made.
        // Otherwise the first load goes to the server behind a progress dialog, or, when offline,
        // only a toast is shown and the list stays empty.
        boolean result = showLocalProducts();
        if (!result) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                showProgressDialog("正在加载数据...");
                requestProducts(true);
            } else {
                ToastUtils.showToastById(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            }
        }
    }

    private boolean showLocalProducts() {
        // A null or empty result both mean nothing is cached, and the method returns false.
        products = productDao.queryAll();
        if (products != null && !products.isEmpty()) {
            productAdapter = new ProductListAdapter(context, products);
            productAdapter.setSelectedIds(selectedPids);
            listView.setAdapter(productAdapter);
            return true;
        }
        return false;
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        queryEdit = (EditText) findViewById(R.id.query);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        listView = (XListView) findViewById(R.id.listview);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.search_product_layout);
        productDao = new ProductDao(getApplicationContext());
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Refresh calls requestProducts(false), while the first load passes true after opening
            // its own progress dialog.
            requestProducts(false);
        } else {
            ToastUtils.showToastById(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductVo vo = (ProductVo) parent.getItemAtPosition(position);
        // The tapped product is compared by pid with the caller's selection. On a match, a dialog
        // with a no-op listener is shown and the screen stays open for another choice.
        if (selectedPids != null) {
            List<String> ids = Arrays.asList(selectedPids);
            if (ids.contains(vo.getPid())) {
                createMessageDialog("提示", "此商品已经选择了，请重新选择！", new MyDialog.MyDialogListener() {
                    @Override
                    public void onClickListener() {

                    }
                }).show();
                return;
            }
        }
        // The caller's own intent is reused as the result, so the extras it passed in, such as
        // "selects", go back along with the chosen product under "data".
        setResult(RESULT_OK, getIntent().putExtra("data", vo));
        exitActivity();
    }

    private void requestProducts(final boolean isFirst) {
        RequestParams params = new RequestParams();
        params.put("sjhm", BaseApplication.getInstance().getPhoneNumber());
        ProductListParser parser = new ProductListParser();
        RequestVo vo = new RequestVo(getString(R.string.get_all_products), params, parser);
        requestData(vo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int whichData) {
                handleResult((List<ProductVo>) paramObject, whichData);
            }

            public void handleResult(List<ProductVo> result, int whichData) {
                switch (whichData) {
                    case 1:
                    case -3:
                        // Codes 1 and -3 accept the result. A non-empty list replaces the whole
                        // cached table, deleting before inserting so no earlier rows remain. An
                        // empty list still replaces what is displayed but leaves the table as it
                        // was. Other codes change nothing.
                        if (result != null) {
                            products = result;
                            if (products != null && !products.isEmpty()) {
                                productDao.deleteAll();
                                productDao.insertAll(products);
                            }
                            // The first successful load builds the adapter and sets the selection
                            // marks. Later loads push the new list into the existing adapter.
                            if (productAdapter == null) {
                                productAdapter = new ProductListAdapter(context, products);
                                productAdapter.setSelectedIds(selectedPids);
                                listView.setAdapter(productAdapter);
                            } else {
                                productAdapter.updateData(products);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every code, so the dialog and the refresh header are always cleared
                // after a request.
                finishLoading();
            }
        }, isFirst, "正在加载数据...");
    }

    protected void finishLoading() {
        dismissProgressDialog();
        listView.stopRefresh();
        // The refresh header shows the local time at which the last request finished.
        listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the query is non-empty. Filtering is skipped
        // until an adapter exists, so text typed before the first load finishes is not applied at
        // that time.
        if (s != null && s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        if (productAdapter != null) {
            productAdapter.getSearchFilter().filter(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    void hideKeyboard() {
        // The keyboard is hidden only when the window's soft-input mode is not the hidden state
        // and some view has focus, because hideSoftInputFromWindow needs that view's window token.
        boolean isOpen = getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if (isOpen && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks after the keyboard is hidden.
        return false;
    }

    @Override
    protected MyDialog createMessageDialog(String title, String msg,
                                           MyDialog.MyDialogListener listener) {
        // The message dialog is overridden to show the text in a plain 20sp TextView sized to its
        // content.
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(msg);
        view.setTextSize(20);
        MyDialog dailog = new MyDialog(context, title, view, false, listener);
        return dailog;
    }

}
