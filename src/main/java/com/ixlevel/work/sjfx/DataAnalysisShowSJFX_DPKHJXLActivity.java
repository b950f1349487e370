/*
 * Shows a paged ranking of customers for one product, by purchase volume or by sales volume, over
 * the last day or the last seven days. When the intent extra isBm is true, the department
 * endpoints are used instead. The product spinner is filled from the local ProductDao, or from the
 * server when the local table is empty, and the fetched list is then cached. Choosing a product,
 * switching rank type or range, and pull-down refresh all call loadSalesData as a refresh, which
 * restarts at page 1; load-more asks for the next page. Results go to one CustomerSalesAdapter,
 * whose rows are replaced on refresh and extended otherwise.
 */
package com.ixlevel.work.sjfx;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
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
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.sjfx.adapter.CustomerSalesAdapter;
import com.ixlevel.work.sjfx.adapter.ProductSpinnerAdapter;
import com.ixlevel.work.sjfx.domain.DataAnalysisDpKhJxhlServerDataVo;
import com.ixlevel.work.sjfx.parser.DanPingKeHuJinXiaoLiangParser;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 数据分析（单品客户进销量显示）
 */
public class DataAnalysisShowSJFX_DPKHJXLActivity extends BaseActivity
		implements AdapterView.OnItemSelectedListener, XListView.IXListViewListener {
	private TextView titleText;//标题
	private TextView headTitle;//头部标题
	private TextView pmMsg;//排名消息
	private Button jhlPmButton;
	private Button xslPmButton;
	private Button bzButton;
	private Button byButton;
	private Spinner productSpinner;//产品下拉框
	private XListView listView;
	/**
	 * Created lazily on the first sales request and reused for every later one.
	 */
	private DanPingKeHuJinXiaoLiangParser dataRequest;
	private ProductDao productDao;
	private List<ProductVo> products;
	private ProductVo selectedProduct;
	private ProductSpinnerAdapter productAdapter;
	private CustomerSalesAdapter dataAdapter;
	/**
	 * Number of the last page requested; 0 means none, so the first request after a refresh asks
	 * for page 1.
	 */
	private int pageIndex = 0;
	private boolean isDayRange = false;//是否以日的范围查询：true,是；false，不是；默认false
	/**
	 * Set in loadSalesData on refresh and cleared only in finishLoading, so a second pull-down
	 * while a refresh is pending is ignored.
	 */
	private boolean isRefreshing = false;//是否正在刷新，是，则下拉刷新不再重复请求
	private boolean isBmMode = false;//是否是部门模式
	private int rankType = 0;//0,进货量排名；1,销售量排名；默认进货量（0）
	/**
	 * Each callback captures this value and compares it on return, so a slow response for an
	 * earlier product, range or rank type cannot overwrite the current list.
	 */
	private int queryVersion = 0;//每次刷新递增，旧查询的返回结果不再处理

	@Override
	protected void initViews() {
		setContentView(R.layout.data_analysis_dpkhjxl_layout);
	}

	@Override
	protected void initListeners() {
		titleText = (TextView) findViewById(R.id.tv_title);
		headTitle = (TextView) findViewById(R.id.tv_head_title);
		jhlPmButton = (Button) findViewById(R.id.btn_jhlpm);
		xslPmButton = (Button) findViewById(R.id.btn_xslpm);
		bzButton = (Button) findViewById(R.id.btn_bz);
		byButton = (Button) findViewById(R.id.btn_by);
		pmMsg = (TextView) findViewById(R.id.tv_pm_msg);
		listView = (XListView) findViewById(R.id.listview);
		productSpinner = (Spinner) findViewById(R.id.spinner);
	}

	@Override
	protected void initLogic() {
		isBmMode = getIntent().getBooleanExtra("isBm", false);
		// Uses productSpinner, so it must run after initListeners has bound the views.
		loadProducts();
	}
	/**
	 * 加载产品下拉框数据，本地没有数据时从服务器请求
	 */
	private void loadProducts() {
			if(productDao == null)productDao = new ProductDao(getApplicationContext());
			products = productDao.queryAll();
			// A non-empty local table skips the network entirely; the stored products are only
			// rewritten in fetchProducts.
			if(null != products && !products.isEmpty()){//已经有数据，不用去请求了
				productAdapter = new ProductSpinnerAdapter(
						context, products, android.R.layout.simple_spinner_item);
				productSpinner.setAdapter(productAdapter);
				productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
			}else{//如果没有，则需要请求了
				fetchProducts();
			}
	}
	/**
	 * 从服务器获取全部产品并保存到本地
	 */
	private void fetchProducts() {
		RequestParams params = new RequestParams();
		String login = BaseApplication.getInstance().getLoginName();
		params.put("sjhm", login);
		ProductListParser request = new ProductListParser();
		requestData(new RequestVo(getString(R.string.get_all_products), params, 
				request), new DataCallback() {
			@Override
			public void processData(Object data, int totalPage) {
				onProductsLoaded((List<ProductVo>) data, totalPage);
			}
			@SuppressWarnings("unchecked")
			public void onProductsLoaded(List<ProductVo> data,int totalPage) {
				// Only the codes -3 and 1 fill the spinner; any other code leaves it without an
				// adapter, but the progress dialog is still closed below.
				switch (totalPage) {
				case -3://正常
				case 1:
					if(null != data){
						products = data;
						// The stored table is replaced only by a non-empty list, so an empty
						// server answer leaves it untouched, although the spinner still gets the
						// empty list.
						if(null != products && !products.isEmpty()){
							productDao.deleteAll();
							productDao.saveAll(products);
						}
						productAdapter = new ProductSpinnerAdapter(
								context, products, android.R.layout.simple_spinner_item);
					    productSpinner.setAdapter(productAdapter);
					    productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
					}
					break;
				}
				dismissProgressDialog();//关闭进度条
			}
		},true,"正在加载数据...");
	}
	/**
	 * 获取数据
	 * 
	 * @param isRefresh 是否从第一页重新加载
	 * @param showProgress 是否显示进度条
	 */
	private void loadSalesData(boolean isRefresh,boolean showProgress){
		// With no product there is nothing to query, but finishLoading still stops the pull header
		// and footer so a gesture does not stay spinning.
		if(null == selectedProduct){//还没有选中产品
			finishLoading();
			return;
		}
		if(isRefresh){
			pageIndex = 0;
			isRefreshing = true;
			queryVersion++;
		}
		// Example: a refresh sets 0 and then 1, so page 1 is sent; after pages 1 and 2 have
		// loaded, load-more sends page 3.
		pageIndex++;
		// Captured so the callback can tell whether pageIndex has moved on since this request was
		// sent.
		final int requestPage = pageIndex;
		final int requestVersion = queryVersion;
		RequestParams params = new RequestParams();
		String login = BaseApplication.getInstance().getLoginName();
		params.put("login", login);
		params.put("page", pageIndex);
		params.put("size", 10);
		params.put("product", selectedProduct.getPid());
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startDate,endDate;
		// Day mode sends yesterday to today. Week mode goes back six days, so if today is the
		// 10th, startDate is the 4th and endDate the 10th, seven calendar days inclusive.
		if(isDayRange){//日
			c.add(Calendar.DAY_OF_MONTH, -1);
			startDate = sdf.format(c.getTime());
			endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		}else{//周
			c.add(Calendar.DAY_OF_MONTH, -6);
			startDate = sdf.format(c.getTime());
			endDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		}
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		String action = null;
		// rankType and isBmMode together pick one of four endpoints; the parameters are the same
		// for all of them.
		if(rankType == 0){//进货量
			action = isBmMode?getString(R.string.sjtj_get_dan_ping_jin_huo_liang_bm):getString(R.string.sjtj_get_dpkhjxl);
		}else if(rankType == 1){//销售量排名
			action = isBmMode?getString(R.string.sjtj_get_dan_ping_xiao_shou_liang_bm):getString(R.string.sjtj_get_dan_ping_kehu_xiao_shou);
		}
		//创建请求
		if(null == dataRequest)dataRequest = new DanPingKeHuJinXiaoLiangParser();
		requestData(new RequestVo(action,params,dataRequest), new DataCallback() {
			@Override
			public void processData(Object data, int totalPage) {
				onSalesDataLoaded((DataAnalysisDpKhJxhlServerDataVo)data, totalPage);
			}
			public void onSalesDataLoaded(DataAnalysisDpKhJxhlServerDataVo data,int totalPage){
				// A stale response returns here, before the page rollback and finishLoading, and
				// leaves both to the newer request.
				if(requestVersion != queryVersion)return;//已切换查询，丢弃旧结果
				switch (totalPage) {
				case -3:
				case 1://正常
					if(null != data){
						// The server's hasNext flag decides whether load-more stays enabled.
						listView.setPullLoadEnable(data.isHasNext());
						List<DataAnalysisDpKhJxhlServerDataVo.DanPingKeHuJinXiaoLiangVo> salesAndReplenishmentVolumnData = data.getData();
						if(null == dataAdapter){
							dataAdapter = new CustomerSalesAdapter(context, salesAndReplenishmentVolumnData);
							// The mode is set on every response so the adapter shows the figure
							// that matches the current rankType.
							dataAdapter.setMode(rankType);
							listView.setAdapter(dataAdapter);
						}else{
							// isRefresh is the enclosing method's parameter: a refresh replaces
							// the rows, while load-more appends them.
							if(isRefresh){
								dataAdapter.setMode(rankType);
								dataAdapter.setData(salesAndReplenishmentVolumnData);
							}else{
								dataAdapter.setMode(rankType);
								dataAdapter.appendData(salesAndReplenishmentVolumnData);
							}
						}
					}
					break;
				case -2://获取数据失败
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					break;
				case -4://用户未注册
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					break;
				}
				// On any other code the counter steps back so the next load-more retries the same
				// page, for example 3 becomes 2 and page 3 is sent again. The equality check skips
				// this when another request has already changed pageIndex.
				if(totalPage != -3 && totalPage != 1 && pageIndex == requestPage){
					pageIndex--;
				}
				finishLoading();
			}
			
		},showProgress,"正在加载数据...");
	}
	/**
	 * 加载结束后关闭进度条并复位列表状态
	 */
	private void finishLoading(){
		// Reached after every non-stale response and after the no-product exit; clearing
		// isRefreshing lets the next pull-down through.
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentDate("MM-dd HH:mm"));
		isRefreshing = false;
	}

	@Override
	protected void loadData() {
		// Only wires the listeners here; the first sales query waits for a spinner selection.
		jhlPmButton.setOnClickListener(this);
		xslPmButton.setOnClickListener(this);
		bzButton.setOnClickListener(this);
		byButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		productSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jhlpm:
			// Each button returns early when its state is already active, so repeated taps cause
			// no reload. Otherwise it swaps the highlight, sets the state and reloads from page 1
			// with a progress dialog.
			if(rankType == 0)return;
			jhlPmButton.setBackgroundResource(R.drawable.btn_sjfx_left_an_icon);
			jhlPmButton.setTextColor(getResources().getColor(R.color.white));
			xslPmButton.setBackgroundResource(R.drawable.btn_sjfx_right_icon);
			xslPmButton.setTextColor(getResources().getColor(R.color.black));
			rankType = 0;
			pmMsg.setText("进货量");
			loadSalesData(true,true);
			break;
		case R.id.btn_xslpm:
			if(rankType == 1)return;
			pmMsg.setText("销售量");
			xslPmButton.setBackgroundResource(R.drawable.btn_sjfx_right_an_icon);
			xslPmButton.setTextColor(getResources().getColor(R.color.white));
			jhlPmButton.setBackgroundResource(R.drawable.btn_sjfx_left_icon);
			jhlPmButton.setTextColor(getResources().getColor(R.color.black));
			rankType = 1;
			loadSalesData(true,true);
			break;
		case R.id.btn_bz://周
			if(!isDayRange)return;
			bzButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_an_icon);
			byButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_icon);
			isDayRange = false;
			loadSalesData(true,true);
			break;
		case R.id.btn_by://日
			if(isDayRange)return;
			byButton.setBackgroundResource(R.drawable.btn_sjfx_right_date_an_icon);
			bzButton.setBackgroundResource(R.drawable.btn_sjfx_left_date_icon);
			isDayRange = true;
			loadSalesData(true,true);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull is ignored while a refresh is pending. Without network only the header is
		// stopped, and the current rows stay.
		if(isRefreshing)return;
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			loadSalesData(true,false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			// Fetches the next page without a dialog; unlike onRefresh, there is no isRefreshing
			// check here.
			loadSalesData(false,false);
		}else{
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the spinner's adapter, and every new selection restarts paging at
		// page 1 for that product.
		selectedProduct = (ProductVo) parent.getItemAtPosition(position);
		if(null == selectedProduct)return;
		loadSalesData(true,true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
