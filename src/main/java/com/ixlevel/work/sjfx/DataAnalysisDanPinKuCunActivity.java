/*
 * Shows a seven-day stock line chart for one product chosen from a spinner. initLogic fills the
 * spinner from the local ProductDao, or from the server through fetchProducts when the local
 * list is empty. Selecting a product in onItemSelected builds a date range and calls
 * loadKuCunData. That method parses the HTTP response into kuCunList, which showStockChart then
 * draws. These steps share the fields spinner, chart, chartMsg and selectedProduct, so
 * initListeners must bind the views before initLogic runs and before any selection.
 */
package com.ixlevel.work.sjfx;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.sjfx.adapter.ProductSpinnerAdapter;
import com.ixlevel.work.sjfx.parser.KuCunParser;
import com.ixlevel.work.sjfx.domain.ProductKuCunFenXiVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

import org.apache.http.Header;

/**
 * 数据分析／单品库存
 */
public class DataAnalysisDanPinKuCunActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
	private Spinner spinner;// 产品选择
	private LinearLayout llCharts;// 图表控件
	private LineChartView chart;// 图表控件
	private TextView chartMsg;// 图表加载结果
	private ProductDao productDao;
	private ProductVo selectedProduct;// 被选择的产品信息
	private List<ProductKuCunFenXiVo> kuCunList;// 产品库存列表信息
	/**
	 * Read from the intent in initLogic; when true, loadKuCunData uses the
	 * sjtj_get_dan_pin_ku_cun_bm endpoint instead of sjtj_get_dan_pin_ku_cun.
	 */
	private boolean isBm = false;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initLogic() {
		isBm = getIntent().getBooleanExtra("isBm", false);
		if (productDao == null) {
			productDao = new ProductDao(getContext());
		}
		// A null or empty local list starts a server fetch; otherwise the spinner is filled at
		// once and no request is made.
		List<ProductVo> allProducts = productDao.getAll();
		// 没有获取到产品信息
		if (allProducts == null || allProducts.isEmpty()) {
			// 请求网络获取数据
			fetchProducts();
		} else {
			ProductSpinnerAdapter adapter = new ProductSpinnerAdapter(context, allProducts,
					android.R.layout.simple_spinner_item);
			spinner.setAdapter(adapter);
			adapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	/**
	 * 加载所有产品数据
	 */
	private void fetchProducts() {
		RequestParams params = new RequestParams();
		params.put("sjhm", BaseApplication.getInstance().getLoginName());
		ProductListParser parser = new ProductListParser();
		// The parser turns the response into a List<ProductVo>, which processData casts before
		// passing it to onResult with the status value.
		requestData(new RequestVo(getString(R.string.get_all_products), params, parser), new DataCallback() {

			@Override
			public void processData(Object object, int value) {
				onResult((List<ProductVo>) object, value);
			}

			public void onResult(List<ProductVo> list, int value) {
				// -3 and 1 both fill the spinner when the list is not null, and -2 and -4 each
				// show their own message. Every branch, including unknown values, dismisses the
				// progress dialog.
				switch (value) {
				// -3 与成功一样处理返回的列表
				case -3:
				case 1:
					if (list != null) {
						ProductSpinnerAdapter adapter = new ProductSpinnerAdapter(context, list,
								android.R.layout.simple_spinner_item);
						spinner.setAdapter(adapter);
						adapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
					}
					dismissProgressDialog();
					break;
				case -2:
					ToastUtils.show(getApplicationContext(), "获取数据失败！");
					dismissProgressDialog();
					break;
				case -4:
					ToastUtils.show(getApplicationContext(), "您的手机没有注册，请注册后使用");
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
		// From here on, selecting an item sends a stock request for that product.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void initListeners() {
		spinner = (Spinner) findViewById(R.id.spinner);
		llCharts = (LinearLayout) findViewById(R.id.ll_charts);
		chart = (LineChartView) findViewById(R.id.chart);
		chartMsg = (TextView) findViewById(R.id.tv_chart_msg);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.data_analysis_dan_pin_kucun_layout);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because showStockChart later reads its unit for the Y-axis name.
		selectedProduct = (ProductVo) parent.getItemAtPosition(position);
		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Going back six days gives an inclusive seven-day range: if today is the 10th, the start
		// date is the 4th and the end date is the 10th.
		calendar.add(Calendar.DATE, -6);
		// 获取近七天数据
		loadKuCunData(sdf.format(calendar.getTime()), DateUtils.getCurrentDate("yyyy-MM-dd"), selectedProduct.getPid());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 加载单品库存信息
	 */
	private void loadKuCunData(String startTime, String endTime, String productId) {
		final KuCunParser kuCunParser = new KuCunParser();
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("product", productId);
		params.put("startdate", startTime);
		params.put("enddate", endTime);
		String url;

		// Both endpoints get the same parameters; only the path changes with isBm.
		if (isBm) {
			url = getString(R.string.sjtj_get_dan_pin_ku_cun_bm);
		} else {
			url = getString(R.string.sjtj_get_dan_pin_ku_cun);
		}
		NetworkUtils.getClient().get(context, "https://www.server.example/oa" + url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在加载数据...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					// The server reports errors as the plain bodies "fail" and "noexist"; any
					// other body is treated as stock data.
					if ("fail".equals(result)) {
						ToastUtils.show(getContext(), "获取单品库存失败！");
					} else if ("noexist".equals(result)) {
						ToastUtils.show(getContext(), "您的手机没有注册，请注册后使用！");
					} else {
						// An exception thrown while parsing or drawing lands in the catch below
						// and is only printed, so no new data reaches the chart.
						kuCunList = kuCunParser.parse(result);
						showStockChart();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// The status code is appended to the message, and onFinish also dismisses the
				// progress dialog.
				ToastUtils.show(getContext(), "获取数据失败！" + statusCode);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 绘制库存折线图
	 */
	protected void showStockChart() {
		chart.setInteractive(true);
		chart.setZoomType(ZoomType.HORIZONTAL);
		chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		chart.setMaxZoom((float) 10);

		chart.setViewportCalculationEnabled(true);

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		// If the parser returns null, an empty list takes its place, so the loop is skipped and
		// the empty-chart message is shown.
		if(kuCunList == null){
			kuCunList = new ArrayList<ProductKuCunFenXiVo>();
		}
		float[] xs = new float[kuCunList.size()];
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
		boolean isEmpty = true;
		float maxY = 0;
		for (int i = 0; i < kuCunList.size(); i++) {
			ProductKuCunFenXiVo vo = kuCunList.get(i);
			String inventory = vo.getInventory();
			if (TextUtils.isEmpty(inventory)) {
				// Entries are placed right to left: with three entries, the first gets x = 3, the
				// second 2 and the third 1. An entry with an empty inventory is drawn at y = 0,
				// but it gets no axis label and does not mark the chart as having data.
				values.add(new PointValue((float) xs.length - i, 0));
			} else {
				// A non-numeric inventory string throws here, which aborts the drawing.
				float f = Float.valueOf(inventory);
				if (maxY < f) {
					maxY = f;
				}
				values.add(new PointValue((float) xs.length - i, f));

				AxisValue axisValueX = new AxisValue(xs.length - i);
				String date = vo.getDate();
				try {
					// Shortens a yyyy-MM-dd date to MM-dd; if parsing fails, the original string
					// is used as the label.
					date = sdf2.format(sdf1.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				axisValueX.setLabel(date);
				axisValues.add(axisValueX);
				isEmpty = false;
			}
		}

		Line line = new Line(values);
		// Picks index 4 of ChartUtils.COLORS, taken modulo the array length so the index stays in
		// range.
		int color = ChartUtils.COLORS[4 % ChartUtils.COLORS.length];
		line.setColor(color);
		line.setShape(ValueShape.CIRCLE);
		line.setCubic(false);
		line.setFilled(false);
		line.setHasLabels(true);
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		line.setHasPoints(true);
		line.setPointColor(color);
		lines.add(line);

		LineChartData data = new LineChartData(lines);

		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);

		axisX.setValues(axisValues);
		// Uses the product stored by onItemSelected, so this method must run only after a
		// selection.
		axisY.setName("库存数量" + selectedProduct.getUnit());

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.POSITIVE_INFINITY);
		data.setValueLabelTypeface(Typeface.SANS_SERIF);

		chart.setLineChartData(data);

		// The frame runs from x = 0 to 7 and from y = 0 to one above the highest stock value; a
		// maximum of 40 gives a top of 41. It is set as both the maximum and the current viewport.
		Viewport v = new Viewport(0, maxY + 1, 7, 0);
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

		// chartMsg is shown only when no entry had an inventory value.
		if (isEmpty) {
			chartMsg.setVisibility(View.VISIBLE);
		} else {
			chartMsg.setVisibility(View.GONE);
		}
	}

}
