/*
 * Shows a line chart of one store's stock of one product over the last seven days. After start-up,
 * `initLogic` picks one of two paths by the `isBm` intent extra to fill the store spinner. One
 * path fetches a department customer list. The other uses `CustomerCache`, or fetches customer
 * types and then customers when the cache is empty. Every path then calls `loadProducts`,
 * which fills the product spinner from `ProductDao` or the server. Once both spinners have a
 * selection, each change requests the stock series and redraws the chart in `showStockChart`.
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
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.sjfx.adapter.CustomerSpinnerAdapter;
import com.ixlevel.work.sjfx.adapter.ProductSpinnerAdapter;
import com.ixlevel.work.sjfx.parser.CustomerListParser;
import com.ixlevel.work.sjfx.parser.KuCunParser;
import com.ixlevel.work.sjfx.domain.KhdaBMyxSpinnerVo;
import com.ixlevel.work.sjfx.domain.ProductKuCunFenXiVo;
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
 * 单店单品库存分析
 * 
 * @ClassName: DataAnalysisDanDianDanPinKuCunActivity
 * 
 */
public class DataAnalysisDanDianDanPinKuCunActivity extends BaseActivity
		implements AdapterView.OnItemSelectedListener {
	private TextView tvTitle, chartMsg;
	private Spinner spinnerDd, spinnerDp;// 门店、产品
	private LineChartView chart;// 图表
	/**
	 * Last store picked in the store spinner; stays null until the first selection event, and the
	 * chart request waits for it.
	 */
	private FenJiuKhdaVo selectedKhda;// 客户档案
	private ProductVo selectedProduct;// 产品
	private CustomerSpinnerAdapter khdaAdapter;// 客户档案列表
	private ProductSpinnerAdapter productAdapter;// 产品
	/**
	 * Backs the store spinner; on the cache path it is replaced by whatever `CustomerCache`
	 * returns after saving.
	 */
	private List<FenJiuKhdaVo> khdaList;
	private List<ProductVo> productList;
	private KhLxDao khLxDao;
	private ProductDao productDao;
	/**
	 * Read once from the intent; chooses both the customer-list source and which stock URL the
	 * chart request uses.
	 */
	private boolean isBm = false;

	@Override
	protected void initViews() {
		setContentView(R.layout.data_analysis_dan_dian_dan_pin_kucun_layout);
	}

	@Override
	protected void initListeners() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		spinnerDd = (Spinner) findViewById(R.id.spinner_dd);
		spinnerDp = (Spinner) findViewById(R.id.spinner_dp);
		chart = (LineChartView) findViewById(R.id.chart);
		chartMsg = (TextView) findViewById(R.id.tv_chart_msg);
		tvTitle.setText("单店单品库存分析");

	}

	@Override
	protected void initLogic() {
		// Must be read before `loadCustomers`, because that method branches on it immediately.
		isBm = getIntent().getBooleanExtra("isBm", false);
		loadCustomers();
	}

	// ////////////////////////////////////////////////////////////
	// / 初始化
	// ////////////////////////////////////////////////////////////
	/**
	 * 初始化客户档案列表
	 */
	private void loadCustomers() {
		// The department path dismisses this dialog in every result branch. The cache-hit path
		// leaves it to `loadProducts`, which shows its own dialog.
		showProgressDialog("正在加载数据...");
		if (isBm) {
			RequestParams params = new RequestParams();
			params.put("login", BaseApplication.getInstance().getLoginName());

			RequestVo requestVo = new RequestVo(getString(R.string.get_xs_bm_khda), params, new CustomerListParser());
			requestData(requestVo, new DataCallback() {
				@Override
				public void processData(Object paramObject, int paramInt) {
					if (paramObject != null) {
						// The parser yields department rows. They are mapped below to
						// `FenJiuKhdaVo` so that the same `CustomerSpinnerAdapter` serves both
						// paths.
						List<KhdaBMyxSpinnerVo> feedbacks = (List<KhdaBMyxSpinnerVo>) paramObject;
						handleSpinnerResult(feedbacks, paramInt);
					} else {
						handleSpinnerResult(null, paramInt);
					}
				}

				/**
				 * 客户档案
				 */
				public void handleSpinnerResult(List<KhdaBMyxSpinnerVo> khmxList, int resultCode) {
					switch (resultCode) {
						// "No data" falls through to success, so the spinner is still rebuilt,
						// empty, and product loading still runs.
						case -3:// 没有找到数据
						case 1:
							// The list is created once and then cleared. A second result replaces
							// its contents, not the reference.
							if (khdaList == null) {
								khdaList = new ArrayList<FenJiuKhdaVo>();
							}
							khdaList.clear();
							if (null != khmxList && !khmxList.isEmpty()) {
								for (KhdaBMyxSpinnerVo khdaBMyxSpinnerVo : khmxList) {
									// Only id and name are copied. The chart request reads just
									// the id via `getId`.
									FenJiuKhdaVo fenJiuKhdaVo = new FenJiuKhdaVo();
									fenJiuKhdaVo.setId(khdaBMyxSpinnerVo.getKhdaid());
									fenJiuKhdaVo.setName(khdaBMyxSpinnerVo.getKhmc());
									khdaList.add(fenJiuKhdaVo);
								}
							}
							khdaAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, khdaList);
							spinnerDd.setAdapter(khdaAdapter);// 设置Adapter
							khdaAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);// 加载客户档案
							// Product loading is chained here so it starts only after a usable
							// customer result. Error codes skip it.
							loadProducts();
							dismissProgressDialog();
							break;
						case -2:// 出异常
							ToastUtils.show(getApplicationContext(), "获取客户档案失败！");
							dismissProgressDialog();
							break;
						case -4:// 手机未注册
							ToastUtils.show(getApplicationContext(), "您的手机没有注册！");
							dismissProgressDialog();
							break;
						default:
							dismissProgressDialog();
							break;
					}
				}
			}, true, "正在加载数据");
		} else {
			// Non-department users reuse cached customers. When the cache is null or empty, the
			// two-step fetch below runs instead.
			khdaList = CustomerCache.getInstance().getCustomers();
			if (khdaList == null || khdaList.isEmpty()) {
				loadKhLx();
			} else {
				khdaAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item, khdaList);
				spinnerDd.setAdapter(khdaAdapter);// 设置Adapter
				khdaAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);// 加载客户档案
				loadProducts();
			}
		}
	}

	/**
	 * 获取客户类型
	 */
	private void loadKhLx() {
		RequestParams params = new RequestParams();
		// Sent under the key "msid", while the other requests send the same login name as "login"
		// or "sjhm".
		params.put("msid", BaseApplication.getInstance().getLoginName());

		RequestVo requestVo = new RequestVo(getString(R.string.getkhlx), params, new KhLxParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				// Unchecked cast. The list may be null when the request failed, and the handler
				// checks for that.
				List<KhLxVo> feedbacks = (List<KhLxVo>) paramObject;
				handleKhLxResult(feedbacks, paramInt);
			}

			public void handleKhLxResult(List<KhLxVo> khLxList, int resultCode) {
				switch (resultCode) {
					// Customer types are stored locally before customers are fetched. "No data"
					// (-3) still moves on to the customer fetch.
					case 1:// 成功
						if (null != khLxList) {
							if (khLxDao == null) {
								khLxDao = new KhLxDao(getApplicationContext());
							}
							khLxDao.saveAll(khLxList);
						}
						fetchCustomers();
						break;
					case -3:
						fetchCustomers();
						break;
					default:
						ToastUtils.show(getApplicationContext(), "获取客户类型失败！");
						dismissProgressDialog();
						break;
				}
			}
		}, true, "正在加载数据");
	}

	/**
	 * 初始化客户档案列表
	 */
	protected void fetchCustomers() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());

		// Uses a literal path rather than a string resource, with the shared `KhdaParser`
		// instance.
		RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", params, KhdaParser.getInstance());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				List<FenJiuKhdaVo> feedbacks = (List<FenJiuKhdaVo>) paramObject;
				handleKhdaResult(feedbacks, paramInt);
			}

			public void handleKhdaResult(List<FenJiuKhdaVo> khdaList, int resultCode) {
				// The handler parameter shadows the field, so the field is assigned through the
				// outer-class reference.
				DataAnalysisDanDianDanPinKuCunActivity.this.khdaList = khdaList;
				if (DataAnalysisDanDianDanPinKuCunActivity.this.khdaList != null
						&& !DataAnalysisDanDianDanPinKuCunActivity.this.khdaList.isEmpty()) {
					CustomerCache.getInstance().saveCustomers(DataAnalysisDanDianDanPinKuCunActivity.this.khdaList);
					// After saving, the list is read back from the cache, so the spinner shows
					// what the cache holds rather than the raw response.
					DataAnalysisDanDianDanPinKuCunActivity.this.khdaList = CustomerCache.getInstance().getCustomers();
				}
				switch (resultCode) {
					// On -3 only a toast is possible. The spinner adapter is left unset, yet
					// product loading still runs below.
					case -3:
						if (DataAnalysisDanDianDanPinKuCunActivity.this.khdaList == null
								|| DataAnalysisDanDianDanPinKuCunActivity.this.khdaList.isEmpty())
							ToastUtils.show(getApplicationContext(), "客户档案数据为空！");
						break;
					case 1:// 成功
						khdaAdapter = new CustomerSpinnerAdapter(context, android.R.layout.simple_spinner_item,
								DataAnalysisDanDianDanPinKuCunActivity.this.khdaList);
						spinnerDd.setAdapter(khdaAdapter);// 设置Adapter
						khdaAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);// 加载客户档案
						if (DataAnalysisDanDianDanPinKuCunActivity.this.khdaList == null
								|| DataAnalysisDanDianDanPinKuCunActivity.this.khdaList.isEmpty())
							ToastUtils.show(getApplicationContext(), "客户档案数据为空！");
						break;
					default:
						ToastUtils.show(getApplicationContext(), "获取客户档案数据失败");
						break;
				}
				// Runs for every result code, including failures, so the product spinner is always
				// attempted.
				loadProducts();
			}
		}, true, "正在加载数据...");
	}

	/**
	 * 订货产品
	 */
	protected void loadProducts() {
		showProgressDialog("正在加载商品数据...");
		if (null == productDao) {
			productDao = new ProductDao(getApplicationContext());
		}
		// The local table is tried first; the network is used only when it returns null or empty.
		productList = productDao.queryAll();
		if (productList == null || productList.isEmpty()) {
			fetchProducts();
		} else {
			productAdapter = new ProductSpinnerAdapter(context, productList, android.R.layout.simple_spinner_item);
			spinnerDp.setAdapter(productAdapter);// 设置adapter
			productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
			dismissProgressDialog();
		}
	}

	/**
	 * 获取所有的商品
	 */
	private void fetchProducts() {
		RequestParams params = new RequestParams();
		// Same login name, sent under the key "sjhm" for this endpoint.
		params.put("sjhm", BaseApplication.getInstance().getLoginName());

		ProductListParser productParser = new ProductListParser();
		RequestVo requestVo = new RequestVo(getString(R.string.get_all_products), params, productParser);
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				List<ProductVo> feedbacks = (List<ProductVo>) paramObject;
				handleProductResult(feedbacks, paramInt);
			}

			public void handleProductResult(List<ProductVo> products, int resultCode) {
				switch (resultCode) {
					case -3:
					case 1:
						// A null list leaves the spinner untouched but still dismisses the dialog.
						if (products != null) {
							productList = products;
							if (productList != null && !productList.isEmpty()) {
								// The table is wiped and rewritten only for a non-empty response,
								// so an empty reply keeps earlier rows.
								productDao.deleteAll();
								productDao.saveAll(productList);
							}
							productAdapter = new ProductSpinnerAdapter(context, productList, android.R.layout.simple_spinner_item);
							spinnerDp.setAdapter(productAdapter);// 设置adapter
							productAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
						}
						dismissProgressDialog();
						break;
					default:
						dismissProgressDialog();
						break;
				}
			}
		}, true, "正在加载数据...");
	}

	@Override
	protected void loadData() {
		// 设置事件选择事件
		spinnerDd.setOnItemSelectedListener(this);
		// Both spinners share this activity as listener. `onItemSelected` tells them apart by view
		// id.
		spinnerDp.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	// ////////////////////////////////////////////////////////////
	// / Spinner选择事件
	// ////////////////////////////////////////////////////////////
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.spinner_dd:// 门店
				// A `Spinner` normally fires a selection for its first item once an adapter is
				// set, which fills these fields without user action.
				selectedKhda = (FenJiuKhdaVo) parent.getItemAtPosition(position);
				break;
			case R.id.spinner_dp:// 订货产品
				selectedProduct = (ProductVo) parent.getItemAtPosition(position);
				break;
		}
		// The chart is requested only when both a store and a product are known. After that, each
		// change to either spinner sends a new request.
		if (selectedKhda != null && selectedProduct != null) {
			loadInventoryChart();
		}
	}

	/**
	 * 加载单点单品库存图表
	 */
	private void loadInventoryChart() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("customer", selectedKhda.getId());
		params.put("product", selectedProduct.getPid());
		String start, end;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Moving back six days and ending today gives a seven-day window, both ends included,
		// matching the seven-unit viewport width set when drawing.
		calendar.add(Calendar.DATE, -6);
		start = sdf.format(calendar.getTime());
		end = DateUtils.formatCurrentDate("yyyy-MM-dd");
		params.put("startdate", start);
		params.put("enddate", end);
		// The department flag picks the stock endpoint. The parameters are the same for both.
		String url = isBm ? getString(R.string.sjtj_get_dan_dian_dan_pin_ku_cun_bm_v2)
				: getString(R.string.sjtj_get_dan_dian_dan_pin_ku_cun_v2);
		RequestVo requestVo = new RequestVo(url, params, new KuCunParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				List<ProductKuCunFenXiVo> feedbacks = (List<ProductKuCunFenXiVo>) paramObject;
				handleInventoryResult(feedbacks, paramInt);
			}

			public void handleInventoryResult(List<ProductKuCunFenXiVo> inventories, int resultCode) {
				switch (resultCode) {
					case -4:// 手机未注册
						ToastUtils.show(getApplicationContext(), "您的手机没有注册，请注册后使用！");
						dismissProgressDialog();
						break;
					case -3:// 没找到数据
					case 1:
						if (null != inventories) {
							// "No data" with a non-null list still redraws, so an old chart is
							// replaced by an empty one.
							showStockChart(inventories);
						}
						dismissProgressDialog();
						break;
					case -2:// 出异常
						ToastUtils.show(getApplicationContext(), "获取数据失败！");
						dismissProgressDialog();
						break;
					default:
						dismissProgressDialog();
						break;
				}
			}
		}, true, "正在加载数据...");
	}

	/**
	 * 准备数据
	 * 
	 * @param inventoryList
	 */
	private void showStockChart(List<ProductKuCunFenXiVo> inventoryList) {
		// Redraws from scratch on every call. The previous series is discarded by
		// `setLineChartData`.
		chart.setInteractive(true);// 设置图表是可以交互的（拖拽，缩放等效果的前提）
		chart.setZoomType(ZoomType.HORIZONTAL);// 设置缩放方向
		chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		chart.setMaxZoom((float) 10);// 缩放比例
		chart.setViewportCalculationEnabled(true);

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();

		// A null argument is treated as an empty series, giving an empty line and showing
		// `chartMsg`.
		if (inventoryList == null) {
			inventoryList = new ArrayList<ProductKuCunFenXiVo>();
		}
		// Only its length is used: it fixes the x position of each point.
		float[] data = new float[inventoryList.size()];
		ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
		// Stays true only if no record had a non-empty inventory. The final check then shows
		// `chartMsg` instead of hiding it.
		boolean hasData = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd");
		float top = 0;
		String now = "";
		// Records are plotted in reverse order. With three records, i = 0, 1, 2 give x = 3, 2, 1.
		for (int i = 0; i < inventoryList.size(); i++) {
			ProductKuCunFenXiVo inventory = inventoryList.get(i);
			String inventoryValue = inventory.getInventory();
			// An empty inventory still adds a point at height 0 but adds no axis label and does
			// not touch `hasData`.
			if (TextUtils.isEmpty(inventoryValue)) {
				PointValue value = new PointValue(data.length - i, 0);
				values.add(value);
			} else {
				// Tracks the largest stock value in `top`, which later sets the viewport height.
				float tmp = Float.valueOf(inventoryValue);
				if (top < tmp) {
					top = tmp;
				}
				PointValue value = new PointValue(data.length - i, tmp);
				values.add(value);
				// Labels use the same reversed position as the points.
				AxisValue axisValue = new AxisValue(data.length - i);
				now = inventory.getDate();
				try {
					// Turns a "yyyy-MM-dd" date into "MM-dd" to keep labels short. If parsing
					// fails, the raw date string is used as the label.
					now = fmt.format(sdf.parse(now));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				axisValue.setLabel(now);
				axisValues.add(axisValue);
				hasData = false;
			}
		}
		Line line = new Line(values);
		// Picks palette entry 5, wrapped by the palette length, so a shorter palette cannot
		// overflow.
		line.setColor(ChartUtils.COLORS[5 % ChartUtils.COLORS.length]);
		line.setShape(ValueShape.CIRCLE);
		line.setCubic(false);
		line.setFilled(false);
		line.setHasLabels(true);
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		line.setHasPoints(true);
		line.setPointColor(ChartUtils.COLORS[5 % ChartUtils.COLORS.length]);

		lines.add(line);

		LineChartData data2 = new LineChartData(lines);

		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);
		axisX.setValues(axisValues);
		// The unit of the selected product is appended to the Y-axis title.
		axisY.setName("库存数量" + selectedProduct.getUnit());
		data2.setAxisXBottom(axisX);
		data2.setAxisYLeft(axisY);
		data2.setBaseValue(Float.POSITIVE_INFINITY);
		data2.setValueLabelTypeface(Typeface.SANS_SERIF);

		// 为图表设置数据
		chart.setLineChartData(data2);

		// 设置Y轴的大小（根据数据的大小决定Y轴的范围）
		Viewport v = new Viewport(0, top + 1, 7, 0);
		// The viewport spans x 0 to 7 and y 0 to `top` + 1. With a maximum stock of 12, the y
		// range is 0 to 13. With no numeric data, `top` stays 0 and the range is 0 to 1.
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

		// `chartMsg` is visible only when no record carried a numeric inventory.
		if (hasData) {
			chartMsg.setVisibility(View.VISIBLE);
		} else {
			chartMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
