/*
 * Shows the rebate entries of a customer archive passed as "data", competitor ones or our own
 * depending on "isJp". For competitors the competitor catalogue is fetched from the server. For
 * our products the local ProductDao table is used, with a server fetch when it is empty. Once a
 * catalogue is held, startMatching starts the task for the current mode, which joins it with
 * the archive entries by id off the main thread and binds an adapter in show mode.
 */
package com.ixlevel.work.khda;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.parser.JpDataParser;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khda.adapter.FanLiAdapter;
import com.ixlevel.work.khda.adapter.FanLiJpAdapter;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo.ProductData;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FanLiShowActivity extends BaseActivity {
	private FenJiuKhdaVo khdaVo;
	private List<ProductData> productDataList;
	private TextView titleView;
	private Button submitButton;
	private ListView listView;
	private List<ProductVo> productList, matchedProducts;
	private ProductDao productDao;
	private FanLiAdapter adapter;
	private List<KHBFjpVo> jpList;
	private List<KHBFjpVo> matchedJpList;
	private boolean isJp = false;

	@Override
	protected void initLogic() {
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
		isJp = getIntent().getBooleanExtra("isJp", false);
		// A missing archive stops here with a toast before any request is made.
		if (khdaVo == null) {
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
			return;
		}
		if (isJp) {// 竞品返利, 获取相应的竞品数据，
			productDataList = khdaVo.getJsonJingPinFanLi();
			titleView.setText("竞品返利");
			RequestParams params = new RequestParams();
			params.put("login", BaseApplication.getInstance().getLoginName());

			RequestVo vo = new RequestVo(getString(R.string.get_jpdata), params,
					new JpDataParser());

			requestData(vo, new DataCallback() {
				@Override
				public void processData(Object paramObject, int what) {
					handleResult((List<KHBFjpVo>) paramObject, what);
				}

				public void handleResult(List<KHBFjpVo> list, int what) {
					// Codes 1 and -3 carry the list and start matching. -2 shows a toast. -4 shows
					// a toast and closes the screen. Other codes do nothing.
					switch (what) {
					case 1:
					case -3:
						jpList = list;
						startMatching();
						dismissProgressDialog();
						break;
					case -2:
						ToastUtils.showToast(getApplicationContext(), "获取竞品数据失败！");
						dismissProgressDialog();
						break;
					case -4:
						ToastUtils.showToast(getApplicationContext(), "您的手机未注册，请注册后使用！");
						exitActivity();
						dismissProgressDialog();
						break;
					}
				}

			}, true, "正在加载数据...");
		} else {// 我品返利
			productDataList = khdaVo.getJsonProductFanLi();
			titleView.setText("我品返利");
			productDao = new ProductDao(getApplicationContext());
			productList = productDao.queryAll();
			if (productList != null && !productList.isEmpty()) {
				startMatching();
			} else {
				RequestParams params = new RequestParams();
				params.put("sjhm",
						BaseApplication.getInstance().getLoginName()); // 手机号

				ProductListParser parser = new ProductListParser();
				RequestVo vo = new RequestVo(
						getString(R.string.get_all_products), params, parser);

				requestData(vo, new DataCallback() {

					@Override
					public void processData(Object paramObject, int what) {
						handleResult((List<ProductVo>) paramObject, what);
					}

					public void handleResult(List<ProductVo> list, int what) {
						// Only codes 1 and -3 go on to matching; any other code leaves the screen
						// empty without a message.
						switch (what) {
						case 1:
						case -3:
							productList = list;
							startMatching();
							break;
						default:
							dismissProgressDialog();
							break;
						}
					};
				}, true, "正在加载数据...");
			}
		}
	}

	protected void startMatching() {
		showProgressDialog("正在处理数据...");
		// isJp is set in initLogic before any path reaches here, so the task matches the catalogue
		// that was loaded.
		if (isJp) {
			new MatchJpTask().execute();
		} else {
			new MatchProductsTask().execute();
		}
	}

	private class MatchProductsTask extends
			AsyncTask<Void, Void, List<ProductVo>> {
		@Override
		protected void onPostExecute(List<ProductVo> result) {
			showList(result);
		}

		@Override
		protected List<ProductVo> doInBackground(Void... params) {
			return matchProducts(params);
		}

		/**
		 * Output follows catalogue order, and each product is added at most once, on its first
		 * matching id. Amounts are parsed as float and cut to int, so "3.7" gives 3. An empty
		 * amount keeps the product's previous num.
		 */
		protected List<ProductVo> matchProducts(Void... params) {
			if (productList == null || productList.isEmpty())
				return null;
			// Created once and only appended to, so every run adds to the same list.
			if (matchedProducts == null) {
				matchedProducts = new ArrayList<ProductVo>();
			}
			if (productDataList == null)
				return matchedProducts;
			for (ProductVo vo : productList) {
				for (ProductData data : productDataList) {
					if (vo.getPid().equals(data.id)) {
						String numString = data.amount;
						if (!TextUtils.isEmpty(numString))
							vo.setNum((int) Float.valueOf(numString)
									.floatValue());
						matchedProducts.add(vo);
						break;
					}
				}
			}
			return matchedProducts;
		}

		protected void showList(List<ProductVo> result) {
			// Binds the field list, which equals result whenever matching finished.
			adapter = new FanLiAdapter(context, matchedProducts);
			adapter.setShowMode(true);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}
	}

	private class MatchJpTask extends AsyncTask<Void, Void, List<KHBFjpVo>> {
		@Override
		protected void onPostExecute(List<KHBFjpVo> result) {
			showJpList(result);
		}

		@Override
		protected List<KHBFjpVo> doInBackground(Void... params) {
			return matchJpProducts(params);
		}

		/**
		 * The same join keyed on the competitor id, but the amount string is stored unparsed
		 * through setHdnr, so "3.7" stays "3.7".
		 */
		protected List<KHBFjpVo> matchJpProducts(Void... params) {
			if (jpList == null || jpList.isEmpty()) {
				return null;
			}
			if (matchedJpList == null) {
				matchedJpList = new ArrayList<KHBFjpVo>();
			}
			if (productDataList == null)
				return matchedJpList;
			for (KHBFjpVo vo : jpList) {
				for (ProductData data : productDataList) {
					if (vo.getJpId().equals(data.id)) {
						vo.setHdnr(data.amount);
						matchedJpList.add(vo);
						break;
					}
				}
			}
			return matchedJpList;
		}

		protected void showJpList(List<KHBFjpVo> result) {
			// This local adapter shadows the field, which stays unset in competitor mode.
			FanLiJpAdapter adapter = new FanLiJpAdapter(context, matchedJpList);
			adapter.setShowMode(true);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.listview_layout);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadData() {

	}

}
