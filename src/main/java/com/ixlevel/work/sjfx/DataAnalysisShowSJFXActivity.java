/*
 * Shows a paged ranking of products by purchase volume or by sales volume, over the last week or
 * the last month, either overall (type 1) or for one chosen customer store (type 4). For type 4,
 * the customer spinner is filled first, from the department list, from the customer cache, or from
 * a chain of customer-type then customer-profile requests, and each new spinner selection triggers
 * a ranking load. Button clicks, pull-to-refresh and load-more all go through loadProductRank.
 * That method builds the date range and page parameters from the shared fields and replaces or
 * appends rows in productList. finishLoading closes the dialog and the list indicators after
 * success and after the -4 and -2 failures.
 */
package com.ixlevel.work.sjfx;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.sjfx.adapter.CustomerSpinnerAdapter;
import com.ixlevel.work.sjfx.adapter.ProductRankAdapter;
import com.ixlevel.work.sjfx.parser.CustomerListParser;
import com.ixlevel.work.sjfx.parser.ProductRankParser;
import com.ixlevel.work.sjfx.domain.DataAnalysisProductServerDataVo;
import com.ixlevel.work.sjfx.domain.DataAnalysisProductVo;
import com.ixlevel.work.sjfx.domain.KhdaBMyxSpinnerVo;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据分析的详情显示
 */
public class DataAnalysisShowSJFXActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, XListView.IXListViewListener {
    private TextView pmMsgView;
    private TextView titleView;
    private TextView headTitleView;
    private Button rankByAmountButton;//按进货量排名
    private Button rankBySalesButton;//按销售量排名
    private Button leftDateButton;//近一周
    private Button rightDateButton;//近一个月
    private XListView listView;
    private LinearLayout sdNameLayout;
    private TextView ddNameView;//单店名称
    private Spinner customerSpinner;
    private CustomerSpinnerAdapter spinnerAdapter;
    private List<DataAnalysisProductVo> productList;
    private ProductRankAdapter productAdapter;
    /**
     * Page most recently requested; it is 0 before any load, so the first request sends page 1.
     */
    private int pageNo = 0;
    private boolean isMonthRange = false;//是不是按月排名
    private int rankType = 0;//是不是进货量排名，0：进货量，1：销售量
    private boolean isLoading = false;
    /**
     * Read from the intent; it picks the department endpoints both for the customer list and for
     * the ranking URLs.
     */
    private boolean isBm = false;
    /**
     * Empty until a spinner selection; onItemSelected compares against it to skip reloading the
     * same customer, and type-4 requests send it as the customer parameter.
     */
    private String selectedCustomerId = "";
    /**
     * 1 is the overall ranking and 4 the single-store ranking; it picks the URL set and whether a
     * customer id is sent.
     */
    private int showType = 1;
    /**
     * Created only on the non-department path, before loadCustomerTypes can run, because that
     * callback saves the customer types through it.
     */
    private KhLxDao khLxDao;

    @Override
    protected void initViews() {
        setContentView(R.layout.data_analysis_spjxhlpm_show_layout);
    }

    @Override
    protected void initListeners() {
        pmMsgView = (TextView) findViewById(R.id.tv_pm_msg);
        titleView = (TextView) findViewById(R.id.tv_title);
        headTitleView = (TextView) findViewById(R.id.tv_head_title);
        rankByAmountButton = (Button) findViewById(R.id.btn_jhlpm);
        rankBySalesButton = (Button) findViewById(R.id.btn_xslpm);
        leftDateButton = (Button) findViewById(R.id.btn_bz);
        rightDateButton = (Button) findViewById(R.id.btn_by);
        listView = (XListView) findViewById(R.id.listview);
        sdNameLayout = (LinearLayout) findViewById(R.id.ll_sdname);
        ddNameView = (TextView) findViewById(R.id.tv_ddmc);
        customerSpinner = (Spinner) findViewById(R.id.spinner);
    }

    @Override
    protected void initLogic() {
        isBm = getIntent().getBooleanExtra("isBm", false);
        showType = getIntent().getIntExtra("type", 1);
        // Type 4 needs a customer before any ranking can be requested, so here it only fills the
        // spinner, and the ranking load comes from onItemSelected; other types request page 1
        // straight away with a dialog.
        if (showType == 4) {
            sdNameLayout.setVisibility(View.VISIBLE);
            titleView.setText("单店商品进销货量排名");
            headTitleView.setText("单店商品进销货量排名");
            ddNameView.setText("单店名称");
            loadCustomers(isBm);
        } else {
            loadProductRank(true, true);
        }
    }

    private void loadCustomers(boolean isBm) {
        // Department users fetch their customer list from the server each time, without reading or
        // writing the customer cache.
        if (isBm) {
            RequestParams params = new RequestParams();
            params.put("login", BaseApplication.getInstance().getLoginName());
            requestData(new RequestVo(getString(R.string.get_xs_bm_khda), params, new CustomerListParser()), new DataCallback<List<KhdaBMyxSpinnerVo>>() {
                @Override
                public void processData(List<KhdaBMyxSpinnerVo> paramT, int resultCode) {
                    // -3 is handled like success; a null or empty list still installs an empty
                    // adapter, so the spinner is reset rather than left stale.
                    if (resultCode == 1 || resultCode == -3) {
                        List<FenJiuKhdaVo> customers = new ArrayList<>();
                        if (paramT != null && !paramT.isEmpty()) {
                            // Each department record is copied into a FenJiuKhdaVo with only id
                            // and name, so CustomerSpinnerAdapter and onItemSelected deal with one
                            // item type on both paths.
                            for (KhdaBMyxSpinnerVo vo : paramT) {
                                FenJiuKhdaVo customer = new FenJiuKhdaVo();
                                customer.setId(vo.getKhdaid());
                                customer.setName(vo.getKhmc());
                                customers.add(customer);
                            }
                        }
                        spinnerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, customers);
                        customerSpinner.setAdapter(spinnerAdapter);
                        spinnerAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                        dismissProgressDialog();
                    } else if (resultCode == -4) {
                        ToastUtils.show(getApplicationContext(), "您的手机没有注册！");
                        dismissProgressDialog();
                    } else if (resultCode == -2) {
                        ToastUtils.show(getApplicationContext(), "获取客户档案失败！");
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                    }

                }
            }, true, "正在加载数据");
        } else {
            khLxDao = new KhLxDao(getApplicationContext());

            // A non-empty cache avoids any network call; a null or empty cache falls back to
            // fetching customer types first and then the profiles.
            List<FenJiuKhdaVo> items = CustomerCache.getInstance().getCustomers();
            if (items != null && !items.isEmpty()) {
                spinnerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, items);
                customerSpinner.setAdapter(spinnerAdapter);
                spinnerAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
            } else {
                loadCustomerTypes(true);
            }
        }

    }

    private void loadCustomerTypes(final boolean showDialog) {
        RequestParams param = new RequestParams();
        param.put("msid", BaseApplication.getInstance().getLoginName());

        RequestVo paramVo = new RequestVo(getString(R.string.getkhlx), param, new KhLxParser());
        requestData(paramVo, new DataCallback<List<KhLxVo>>() {

            @Override
            public void processData(List<KhLxVo> paramT, int resultCode) {
                // Types are saved only on result 1; -3 skips saving but still continues on to the
                // profile list.
                switch (resultCode) {
                    case 1:
                        if (paramT != null) {
                            khLxDao.saveAll(paramT);
                        }
                        loadKhdaList(showDialog);
                        break;
                    case -3:
                        loadKhdaList(showDialog);
                        break;
                    default:
                        // 客户类型获取失败时不再继续加载客户档案
                        ToastUtils.show(BaseApplication.getInstance(), "获取数据失败");
                        dismissProgressDialog();
                        break;
                }
            }
        }, showDialog, "正在加载数据");
    }

    private void loadKhdaList(final boolean showDialog) {
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        requestData(new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", params, KhdaParser.getInstance()), new DataCallback<List<FenJiuKhdaVo>>() {
            @Override
            public void processData(List<FenJiuKhdaVo> paramT, int resultCode) {
                if (resultCode == 1 || resultCode == -3) {
                    // Only result 1 refreshes the shared cache, so a -3 response never replaces
                    // what a later visit would reuse, though its list is still shown.
                    if (resultCode == 1) {
                        CustomerCache.getInstance().setCustomers(paramT);
                    }
                    spinnerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, paramT);
                    customerSpinner.setAdapter(spinnerAdapter);
                    spinnerAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                    dismissProgressDialog();
                } else {
                    ToastUtils.show(BaseApplication.getInstance(), "获取数据失败");
                    dismissProgressDialog();
                }
            }
        }, showDialog, "正在加载客户档案...");
    }


    /**
     * 加载商品排名
     *
     * @param isNewQuery 为 true 时从第一页重新加载
     */
    private void loadProductRank(boolean isNewQuery, boolean isShowDialog) {
        if (isNewQuery) {
            pageNo = 0;
            // Only new queries mark loading, so onRefresh is ignored while a reload is running.
            // finishLoading clears the flag.
            isLoading = true;
        }
        // Worked example: a new query resets to 0 and then increments, requesting page 1; each
        // load-more then requests 2, 3 and so on, and a -4 or -2 response steps back so the next
        // load-more retries the same page.
        pageNo++;
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String startDate, endDate;
        if (isMonthRange) {//近一个月
            // Calendar.add clamps the day of month, so on the 31st, when the previous month has 30
            // days, the start becomes that month's 30th.
            calendar.add(Calendar.MONTH, -1);
            startDate = sdf.format(calendar.getTime());
            // The end date comes from DateUtils because calendar has already been moved back to
            // the start.
            endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        } else {//近一周
            // -6 rather than -7 keeps the range at seven calendar days including today: on day 10
            // the start is day 4.
            calendar.add(Calendar.DATE, -6);
            startDate = sdf.format(calendar.getTime());
            endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        }
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("page", pageNo);
        // Fixed page size of 10 rows per request.
        params.put("size", 10);
        String url = "";
        // The URL is chosen by showType and rankType, with isBm picking the department variant;
        // only type 4 also sends the selected customer id.
        if (showType == 1) {
            switch (rankType) {
                case 0:
                    url = isBm ? getString(R.string.sjfx_getbm_prozjhl) : getString(R.string.sjfx_get_prozjhl);
                    break;
                case 1:
                    url = isBm ? getString(R.string.sjfx_getbm_prozxsl) : getString(R.string.sjfx_get_prozxsl);
                    break;
            }
        } else if (showType == 4) {
            switch (rankType) {
                case 0:
                    url = isBm ? getString(R.string.sjfx_get_bm_dd_projhl_v2) : getString(R.string.sjfx_get_dd_projhl);
                    break;
                case 1:
                    url = isBm ? getString(R.string.sjfx_get_bn_dd_proxsl_v2) : getString(R.string.sjfx_get_dd_proxsl);
                    break;
            }
            params.put("customer", selectedCustomerId);
        }
        requestData(new RequestVo(url, params, new ProductRankParser()), new DataCallback<DataAnalysisProductServerDataVo>() {

            @Override
            public void processData(DataAnalysisProductServerDataVo paramT, int resultCode) {
                switch (resultCode) {
                    case 1:
                    case -3:
                        if (paramT != null) {
                            boolean hasNext = paramT.isHasNext();
                            // Load-more is offered only while the server reports another page.
                            listView.setPullLoadEnable(hasNext);
                            List<DataAnalysisProductVo> datas = paramT.getData();
                            // A new query empties the existing rows before the new page is added,
                            // so refreshes and filter changes replace the rows rather than append
                            // to them.
                            if (isNewQuery && productList != null) {
                                productList.clear();
                            }
                            // The first successful response adopts the returned list as
                            // productList itself, and later ones copy rows into it; productList
                            // and productAdapter are therefore either both null or both set.
                            if (productAdapter == null) {
                                productList = datas;
                                productAdapter = new ProductRankAdapter(context, productList);
                                productAdapter.setMode(rankType);
                                listView.setAdapter(productAdapter);
                            } else {
                                // The mode is reapplied on each response so the rows follow the
                                // current rankType.
                                productAdapter.setMode(rankType);
                                productList.addAll(datas);
                                productAdapter.notifyDataSetChanged();
                            }
                        }
                        // A null payload still ends loading, so the dialog and the pull indicators
                        // stop.
                        finishLoading();
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机没有注册！");
                        // Undo the page increment so the failed page is requested again on the
                        // next load-more.
                        pageNo--;
                        finishLoading();
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        pageNo--;
                        finishLoading();
                        break;
                }
            }
        }, isShowDialog, "正在加载数据...");
    }

    /**
     * 加载结束后的公共处理
     */
    private void finishLoading() {
        // Stops both pull indicators whichever one started the load, stamps the refresh time, and
        // clears isLoading so onRefresh accepts input again.
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentDate("MM-dd HH:mm"));
        isLoading = false;
    }

    @Override
    protected void loadData() {
        // The activity itself handles button clicks, list pull events and spinner selections.
        rankByAmountButton.setOnClickListener(this);
        rankBySalesButton.setOnClickListener(this);
        leftDateButton.setOnClickListener(this);
        rightDateButton.setOnClickListener(this);
        listView.setXListViewListener(this);
        customerSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jhlpm://进货量排名
                // Choosing the rank type that is already active does nothing, so no duplicate
                // request is sent.
                if (rankType == 0) {
                    return;
                }
                rankByAmountButton.setBackgroundResource(R.drawable.btn_sjfx_left_an_icon);
                rankByAmountButton.setTextColor(getResources().getColor(R.color.white));
                rankBySalesButton.setBackgroundResource(R.drawable.btn_sjfx_right_icon);
                rankBySalesButton.setTextColor(getResources().getColor(R.color.black));
                rankType = 0;
                // productList is non-null only once productAdapter exists; old rows are cleared
                // before the request so the previous ranking is not shown under the new label.
                if (productList != null) {
                    productList.clear();
                    productAdapter.notifyDataSetChanged();
                }
                pmMsgView.setText("进货量");
                loadProductRank(true, true);
                break;
            case R.id.btn_xslpm://销售量排名
                if (rankType == 1) {
                    return;
                }
                // Mirrors the purchase-volume case: the label, the cleared rows and the swapped
                // button styles change before rankType is switched and page 1 is reloaded.
                pmMsgView.setText("销售量");
                if (productList != null) {
                    productList.clear();
                    productAdapter.notifyDataSetChanged();
                }
                rankBySalesButton.setBackgroundResource(R.drawable.btn_sjfx_right_an_icon);
                rankBySalesButton.setTextColor(getResources().getColor(R.color.white));
                rankByAmountButton.setBackgroundResource(R.drawable.btn_sjfx_left_icon);
                rankByAmountButton.setTextColor(getResources().getColor(R.color.black));
                rankType = 1;
                loadProductRank(true, true);
                break;
            case R.id.btn_bz://最近一周
                // The week button is ignored while the week range is already active, and the month
                // button likewise below.
                if (!isMonthRange) {
                    return;
                }
                leftDateButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_an_icon);
                rightDateButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_icon);
                isMonthRange = false;
                loadProductRank(true, true);
                break;
            case R.id.btn_by://最近一个月
                if (isMonthRange) {
                    return;
                }
                rightDateButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_an_icon);
                leftDateButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_icon);
                isMonthRange = true;
                loadProductRank(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a new query is in flight.
        if (isLoading) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadProductRank(true, false);
        } else {
            // Without a network connection no request is made, so the refresh indicator is stopped
            // here because finishLoading will not run.
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Requests the next page without clearing rows; pageNo is incremented inside
            // loadProductRank.
            loadProductRank(false, false);
        } else {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopLoadMore();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FenJiuKhdaVo customer = (FenJiuKhdaVo) parent.getItemAtPosition(position);
        // Reselecting the current customer causes no reload; the first selection differs from the
        // initial empty id unless the customer's id is itself empty.
        if (customer.getId().equals(selectedCustomerId)) {
            return;
        }
        selectedCustomerId = customer.getId();
        loadProductRank(true, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
