/*
 * Shows a seven-day price trend line chart for one customer (store) and one product, picked from
 * two spinners. loadCustomers fills the customer spinner, either from a department endpoint in
 * department-leader mode or from CustomerCache, falling back to fetching customer types and then
 * customer profiles; every successful path ends in fetchProducts. fetchProducts fills the product
 * spinner from ProductDao, or from the network through loadPriceData when the table is empty. Once
 * both spinners hold a selection, onItemSelected calls queryPriceTrend, whose callback passes the
 * rows to showPriceChart. All steps share the activity fields for the lists, adapters, selections
 * and the bmMode flag.
 */
package com.ixlevel.work.sjfx;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sjfx.adapter.CustomerSpinnerAdapter;
import com.ixlevel.work.sjfx.adapter.ProductSpinnerAdapter;
import com.ixlevel.work.sjfx.domain.DanDianDanPinJiaGeVo;
import com.ixlevel.work.sjfx.domain.KhdaBMyxSpinnerVo;
import com.ixlevel.work.sjfx.parser.CustomerListParser;
import com.ixlevel.work.sjfx.parser.DanDianDanPinJiaGeParser;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 单店单品价格分析
 */
public class DataAnalysisDanDianDanPinJiaGeActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener{
    private TextView titleView;
    private Spinner customerSpinner;
    /**
     * Customer list behind the customer spinner; in department mode it is rebuilt in place,
     * otherwise it is the list handed back by CustomerCache or by the profile request.
     */
    private List<FenJiuKhdaVo> customers;
    private CustomerSpinnerAdapter customerAdapter;
    private Spinner productSpinner;
    private ProductSpinnerAdapter productAdapter;
    private ProductDao productDao;
    /**
     * Product list behind the product spinner, read from ProductDao or replaced by the network
     * result in loadPriceData.
     */
    private List<ProductVo> products;
    private LineChartView chartView;
    private TextView chartMessageView;
    /**
     * Set by onItemSelected; queryPriceTrend dereferences it, so it must be non-null before a
     * query runs.
     */
    private FenJiuKhdaVo selectedCustomer;
    private ProductVo selectedProduct;
    /**
     * Read from the "isBm" intent extra; it picks both the customer source in loadCustomers and
     * the price endpoint in queryPriceTrend.
     */
    private boolean bmMode = false;
    /**
     * Created lazily, only when a customer-type response arrives with data.
     */
    private KhLxDao khLxDao;//客户类型的Dao

    @Override
    public void onClick(View v) {
        // Reloads all spinner data on any click, re-reading the mode flag first in the same way
        // initLogic does.
        bmMode = getIntent().getBooleanExtra("isBm", false);// 是否是部门领导模式
        loadCustomers();
    }

    /**
     * 加载客户数据
     */
    private void loadCustomers() {
        // Relies on the spinners having been bound by initListeners, since every branch below ends
        // by setting an adapter on customerSpinner.
        showProgressDialog("正在加载数据...");
        // Department mode always asks the server and never uses CustomerCache, so its list is not
        // shared with the normal mode.
        if(bmMode){// 部门领导模式
            RequestParams params = new RequestParams();
            String userName = BaseApplication.getInstance().getUserName();
            params.put("login", userName);
            RequestVo requestVo = new RequestVo(getString(R.string.get_xs_bm_khda),
                    params, new CustomerListParser());
            requestData(requestVo, new DataCallback<List<KhdaBMyxSpinnerVo>>() {

                @Override
                public void processData(List<KhdaBMyxSpinnerVo> paramObject, int resultCode) {
                    onResult(paramObject, resultCode);
                }

                public void onResult(List<KhdaBMyxSpinnerVo> paramObject, int resultCode) {
                    // Codes 1 and -3 are both treated as usable data; -4 and -2 show the "not
                    // registered" and "failed to get customer profiles" toasts, and other codes
                    // only close the dialog without loading products.
                    switch (resultCode){
                        case 1:
                        case -3:
                            // The list is cleared and refilled rather than replaced, so an empty
                            // or null response leaves an empty spinner instead of stale customers.
                            if(customers == null){
                                customers = new ArrayList<>();
                            }
                            customers.clear();
                            if(paramObject != null && !paramObject.isEmpty()){
                                for(KhdaBMyxSpinnerVo vo : paramObject){
                                    // Each department row is turned into a FenJiuKhdaVo holding
                                    // only khdaid as id and khmc as name, so the spinner adapter
                                    // and queryPriceTrend can treat both modes the same.
                                    FenJiuKhdaVo vo1 = new FenJiuKhdaVo();
                                    vo1.setId(vo.getKhdaid());
                                    vo1.setName(vo.getKhmc());
                                    customers.add(vo1);
                                }
                            }
                            customerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, customers);
                            customerSpinner.setAdapter(customerAdapter);
                            customerAdapter
                                    .setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                            // Products load only after the customer spinner is set, keeping one
                            // fixed order: customers, then products, then the price query.
                            fetchProducts();
                            dismissProgressDialog();
                            break;
                        case -4:
                            ToastUtils.show(getApplicationContext(), "您的手机没有注册！");
                            dismissProgressDialog();
                            break;
                        case -2:
                            ToastUtils.show(getApplicationContext(), "获取客户档案失败！");
                            dismissProgressDialog();
                            break;
                        default:
                            dismissProgressDialog();
                    }
                }

            }, true, "正在加载数据");
        }else{// 获取客户列表
            // An empty cache falls through to the network chain, which refills the cache for later
            // screens.
            customers = CustomerCache.getInstance().getCustomers();
            if (customers == null || customers.isEmpty()) {// 缓存为空，则请求网络获取
                loadCustomerTypes();
            } else {// 缓存不为空，则直接使用缓存数据
                customerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, customers);
                customerSpinner.setAdapter(customerAdapter);
                customerAdapter
                        .setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                fetchProducts();
            }
        }
    }

    /**
     * 获取客户类型
     */
    private void loadCustomerTypes() {
        // Starts the chain loadCustomerTypes, then fetchCustomers, then fetchProducts; only
        // result codes -3 and 1 move on, so any other code stops loading with no customers or
        // products.
        RequestParams params = new RequestParams();
        String userName = BaseApplication.getInstance().getUserName();
        params.put("msid", userName);

        RequestVo requestVo = new RequestVo(getString(R.string.getkhlx), params, new KhLxParser());
        requestData(requestVo, new DataCallback<List<KhLxVo>>() {
            @Override
            public void processData(List<KhLxVo> paramObject, int resultCode) {
                onResult(paramObject, resultCode);
            }

            public void onResult(List<KhLxVo> data, int resultCode) {
                switch (resultCode) {
                    case -3:
                        fetchCustomers();
                        break;
                    case 1:
                        if (null != data) {
                            if (khLxDao == null) {
                                khLxDao = new KhLxDao(getApplicationContext());
                            }
                            // Customer types are only stored locally; this screen does not read
                            // them back.
                            khLxDao.saveAll(data);
                        }
                        fetchCustomers();
                        break;
                }
            }
        }, true, "正在加载数据");
    }

    /**
     * 初始化客户数据
     */
    protected void fetchCustomers() {
        // The profile endpoint path is written inline, unlike the other requests, which take their
        // URLs from string resources.
        RequestParams requestParams = new RequestParams();
        String userName = BaseApplication.getInstance().getUserName();
        requestParams.put("login", userName);
        RequestVo requestVo = new RequestVo(
                "/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", requestParams,
                KhdaParser.getInstance());

        requestData(requestVo, new DataCallback<List<FenJiuKhdaVo>>() {

            @Override
            public void processData(List<FenJiuKhdaVo> paramObject, int resultCode) {
                onResult(paramObject, resultCode);
            }

            public void onResult(List<FenJiuKhdaVo> data, int resultCode) {
                // The raw response replaces the field before the result code is checked, so a
                // failed request leaves customers null or empty.
                customers = data;
                // 缓存客户档案数据
                if (customers != null && !customers.isEmpty()) {
                    // Reading the list back from the cache makes the spinner use the same list
                    // instance the cache returns to later callers.
                    CustomerCache.getInstance().setCustomers(customers);
                    customers = CustomerCache.getInstance().getCustomers();
                }
                switch (resultCode) {
                    // Code -3 only warns when the list is empty and never sets an adapter, so the
                    // customer spinner keeps whatever it showed before.
                    case -3:
                        if (customers == null || customers.isEmpty()) {
                            ToastUtils.show(getApplicationContext(), "客户档案数据为空！");
                        }
                        break;
                    case 1:
                        customerAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, customers);
                        customerSpinner.setAdapter(customerAdapter);
                        customerAdapter
                                .setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                        if (customers == null || customers.isEmpty()) {
                            ToastUtils.show(getApplicationContext(), "客户档案数据为空！");
                        }
                        break;
                    default:
                        ToastUtils.show(getApplicationContext(), "获取客户档案数据失败");
                        break;
                }
                // Runs for every result code, so the product spinner is filled even when customers
                // failed to load.
                fetchProducts();
            }

        }, true, "正在加载数据...");

    }

    /**
     * 获取商品列表
     */
    protected void fetchProducts() {
        // Shows its own progress dialog and dismisses it in both branches, the network one through
        // loadPriceData's callback.
        showProgressDialog("正在加载商品数据...");
        // Created here before loadPriceData can run, which is why loadPriceData's callback can use
        // productDao without a null check.
        if (productDao == null)
            productDao = new ProductDao(getApplicationContext());

        products = productDao.getAll();

        // An empty local table is the only trigger for a network product fetch; a non-empty table
        // is used as is, with no freshness check.
        if (products == null || products.isEmpty()) {
            loadPriceData();
        } else {
            productAdapter = new ProductSpinnerAdapter(context, products, android.R.layout.simple_spinner_item);
            productSpinner.setAdapter(productAdapter);
            productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
            dismissProgressDialog();
        }
    }

    /**
     * 加载商品数据
     */
    private void loadPriceData() {
        RequestParams requestParams = new RequestParams();
        String userName = BaseApplication.getInstance().getUserName();
        // Although named for prices, this request loads the full product list for the spinner.
        requestParams.put("sjhm", userName);// 手机号码
        ProductListParser productParser = new ProductListParser();
        RequestVo requestVo = new RequestVo(
                getString(R.string.get_all_products), requestParams, productParser);
        requestData(requestVo, new DataCallback<List<ProductVo>>() {

            @Override
            public void processData(List<ProductVo> paramObject, int resultCode) {
                onResult(paramObject, resultCode);
            }

            public void onResult(List<ProductVo> data, int resultCode) {
                switch (resultCode) {
                    // 获取商品基础数据成功
                    case 1:
                    case -3:
                        // With null data the spinner keeps its previous adapter; an empty list
                        // still installs an empty adapter but leaves the stored table untouched.
                        if (data != null) {
                            products = data;
                            if (products != null && !products.isEmpty()) {
                                // The table is wiped before saving, so it mirrors the latest list
                                // with no leftover or duplicate rows, and only when the new list
                                // has entries.
                                productDao.deleteAll();
                                productDao.save(products);
                            }
                            productAdapter = new ProductSpinnerAdapter(context, products, android.R.layout.simple_spinner_item);
                            productSpinner.setAdapter(productAdapter);
                            productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                        }

                        break;
                }
                // Closes the dialog for every result code, including failures that show no
                // message.
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    /**
     * 查询单店单品价格
     */
    private void queryPriceTrend() {
        RequestParams requestParams = new RequestParams();
        String userName = BaseApplication.getInstance().getUserName();

        requestParams.put("login", userName);// 手机号码
        // Both selections are dereferenced without checks; onItemSelected only calls this method
        // when both are non-null.
        requestParams.put("customer", selectedCustomer.getId());
        requestParams.put("product", selectedProduct.getPid());
        // 获取近一周的时间，包括今天在内
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Going back six days makes the range seven days including today, for example start on the
        // 4th and end on the 10th.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        String startDate = format.format(calendar.getTime());
        String endDate = DateUtils.getCurrentDate("yyyy-MM-dd");

        requestParams.put("startdate", startDate);// 开始日期
        requestParams.put("enddate", endDate);// 结束日期

        // 依据是否是部门领导查看获取url
        String url = bmMode ? getString(R.string.sjtj_get_dan_dian_dan_pin_jia_ge_bm_v2) :
                getString(R.string.sjtj_get_dan_dian_dan_pin_jia_ge_v2);
        RequestVo requestVo = new RequestVo(
                url, requestParams, new DanDianDanPinJiaGeParser());
        // The request keys are the same in both modes; only the endpoint chosen by bmMode differs.
        requestData(requestVo, new DataCallback<List<DanDianDanPinJiaGeVo>>() {
            @Override
            public void processData(List<DanDianDanPinJiaGeVo> paramObject, int resultCode) {
                onResult(paramObject, resultCode);
            }

            public void onResult(List<DanDianDanPinJiaGeVo> data, int resultCode) {
                // Codes 1 and -3 draw the chart; a null list skips drawing and leaves the previous
                // chart and message view as they were.
                switch (resultCode) {
                    case 1:
                    case -3:
                        if (null != data) {
                            showPriceChart(data);
                        }
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(),
                                "获取数据失败！");
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                        break;
                    default:
                        break;
                }
                // Runs for every code, including unhandled ones that show no toast.
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    /**
     * 显示图表
     * @param data
     */
    private void showPriceChart(List<DanDianDanPinJiaGeVo> data) {
        // Zooming and scrolling are limited to the horizontal axis, up to ten times.
        chartView.setInteractive(true);
        chartView.setZoomType(ZoomType.HORIZONTAL);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setMaxZoom((float) 10);
        chartView.setViewportCalculationEnabled(true);//设置自动计算视图窗口

        List<Line> lines = new ArrayList<>();
        List<PointValue> pointValues = new ArrayList<>();
        // A null list is swapped for an empty one, so the method can still draw an empty line and
        // show the no-data message.
        if(data == null){
            data = new ArrayList<>();
        }
        // The array is only used for its length, which places the points: with seven rows, row 0
        // sits at x = 7 and row 6 at x = 1.
        float[] yValues = new float[data.size()];
        ArrayList<AxisValue> axisXValues = new ArrayList<>();
        // Starting at 0 keeps the viewport top at 1 or more: prices 12.5 and 9 give maxYValue 12.5
        // and a top edge of 13.5.
        float maxYValue = 0;
        String yValue;
        DanDianDanPinJiaGeVo vo;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");// 默认格式
        SimpleDateFormat targetFormat = new SimpleDateFormat("MM-dd");// 目标格式
        boolean isDataEmpty = true;//数据为空标志
        for(int i = 0; i < data.size(); i++){
            vo = data.get(i);
            yValue = vo.getPrice();
            // An empty price still adds a point at height 0 but no x-axis label and does not clear
            // the empty flag.
            if(TextUtils.isEmpty(yValue)){
                pointValues.add(new PointValue(yValues.length - i, 0));
            }else{
                // Only non-empty prices go into the maximum and give a labelled point.
                float yValueFloat = Float.valueOf(yValue);
                maxYValue = maxYValue < yValueFloat ? yValueFloat : maxYValue;
                pointValues.add(new PointValue(yValues.length - i, yValueFloat));
                // 日期标签与该点的横坐标一致
                AxisValue values = new AxisValue(yValues.length - i);
                String dateStr = vo.getDate();
                try {
                    // Turns "yyyy-MM-dd" into "MM-dd"; if parsing fails, the label keeps the raw
                    // date string.
                    dateStr = targetFormat.format(format.parse(dateStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                values.setLabel(dateStr);
                axisXValues.add(values);
                isDataEmpty = false;
            }
        }

        Line line = new Line(pointValues);
        // The line color is taken from the library palette, with the index reduced modulo the
        // palette size so it stays in range for any palette length.
        int COLOR_INDEX = 5;
        line.setColor(ChartUtils.COLORS[COLOR_INDEX % ChartUtils.COLORS.length]);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointColor(ChartUtils.COLORS[COLOR_INDEX % ChartUtils.COLORS.length]);
        lines.add(line);

        LineChartData data1 = new LineChartData(lines);

        //Customize axes
        Axis axisX = new Axis().setHasLines(true);
        Axis axisY = new Axis().setHasLines(true);
        axisX.setValues(axisXValues);//Set line of labels
        axisY.setName("单品价格(元)");
        data1.setAxisXBottom(axisX);
        data1.setAxisYLeft(axisY);
        // Sets the chart's base value to positive infinity.
        data1.setBaseValue(Float.POSITIVE_INFINITY);//Set base value for line chart
        data1.setValueLabelTypeface(Typeface.SANS_SERIF);
        chartView.setLineChartData(data1);
        // Both viewports span x 0 to 7 to match the seven-day range, and y 0 to maxYValue + 1 so
        // the highest point is not drawn on the top edge.
        Viewport v = new Viewport(0, maxYValue + 1, 7, 0);
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
        // The message view shows when no row had a price, including when the list was empty.
        if(isDataEmpty){
            chartMessageView.setVisibility(View.VISIBLE);
        }else{
            chartMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLogic() {
        // Reads the mode before loadCustomers runs, because that method branches on bmMode
        // straight away.
        bmMode = getIntent().getBooleanExtra("isBm", false);
        loadCustomers();
    }

    @Override
    protected void loadData() {
        // One listener serves both spinners, and onItemSelected tells them apart by view id.
        customerSpinner.setOnItemSelectedListener(this);
        productSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds the views that every other method uses; these lookups must run before any spinner
        // adapter is set.
        titleView = (TextView) findViewById(R.id.tv_title);
        customerSpinner = (Spinner) findViewById(R.id.spinner_dd);
        productSpinner = (Spinner) findViewById(R.id.spinner_dp);
        chartView = (LineChartView) findViewById(R.id.chart);
        chartMessageView = (TextView) findViewById(R.id.tv_chart_msg);
        titleView.setText("单店单品价格分析");
    }

    @Override
    protected void initViews() {
        // The layout sets up the two spinners, the chart and the message view looked up in
        // initListeners.
        setContentView(R.layout.data_analysis_dan_dian_dan_pin_kucun_layout);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Each selection updates only the field for its own spinner, so changing one spinner keeps
        // the other choice.
        switch (adapter.getId()){
            case R.id.spinner_dd:
                selectedCustomer = (FenJiuKhdaVo) adapter.getItemAtPosition(position);
                break;
            case R.id.spinner_dp:
                selectedProduct = (ProductVo) adapter.getItemAtPosition(position);
                break;
        }

        // A query runs only when both spinners have a selection, and then after each later change,
        // every one using the fixed seven-day range.
        if(selectedCustomer != null && selectedProduct != null){
            queryPriceTrend();
        }
    }

    /**
     * No selection leaves the previous selections and chart unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
