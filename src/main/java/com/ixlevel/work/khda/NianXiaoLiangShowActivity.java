/*
 * Shows a read-only list of a customer record's annual sales per product type, either own products
 * or competing ones depending on the "isJp" extra. The product catalogue is fetched from the
 * server. LoadTask then pairs each catalogue entry with the stored amount for its type id off the
 * main thread. The result is handed to a ProductAdapter set to show-only.
 */
package com.ixlevel.work.khda;

import android.os.AsyncTask;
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
import com.ixlevel.work.khda.adapter.ProductAdapter;
import com.ixlevel.work.khda.parser.NianXiaoLiangParser;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class NianXiaoLiangShowActivity extends BaseActivity {
	private ProductAdapter adapter;
	private FenJiuKhdaVo khdaVo;
	private List<NianXiaoLiangVo> products;
	private TextView titleView;
	private ListView listView;
	private Button submitButton;
	private List<FenJiuKhdaVo.ProductData> productData;

	@Override
	protected void initLogic() {
		// Without a record the screen stops here and no request is made, leaving the list empty;
		// titleView must already have been found by initListeners.
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
		boolean isJp = getIntent().getBooleanExtra("isJp", false);
		if (khdaVo == null) {
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
			return;
		}
		if (isJp) {
			productData = khdaVo.getJsonJingPinYearSalesVolume();
			titleView.setText("竞品年销量");
		} else {
			productData = khdaVo.getJsonYearSalesVolume();
			titleView.setText("我品年销量");
		}
		loadProducts(true);
	}

	private void loadProducts(boolean isShow) {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_nian_xiao_liang_shang_pin), params, new NianXiaoLiangParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((List<NianXiaoLiangVo>) paramObject, paramInt);
			}

			public void handleResult(List<NianXiaoLiangVo> paramObject, int paramInt) {
				switch (paramInt) {
				case -3:
				case 1:
					// Codes 1 and -3 both count as success and start the matching step under a
					// second dialog; on the failure codes no task runs, so the list stays empty.
					products = paramObject;
					showProgressDialog("正在处理数据...");
					new LoadTask().execute();
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					break;
				default:
					break;
				}
			}

		}, isShow, "正在加载数据...");

	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		submitButton = (Button) findViewById(R.id.btn_submit);
		// The shared list layout has a submit button that this read-only screen hides.
		submitButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.listview_layout);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 加载异步
	 * 
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<NianXiaoLiangVo>> {

		@Override
		protected List<NianXiaoLiangVo> doInBackground(Void... params) {
			return buildList(params);
		}

		@Override
		protected void onPostExecute(List<NianXiaoLiangVo> result) {
			showList(result);
		}

		protected List<NianXiaoLiangVo> buildList(Void... params) {
			// Rows follow catalogue order and each product takes the first stored entry with its
			// type id; e.g. catalogue [A, B] with stored [{B,5},{A,3}] gives A with 3, then B with
			// 5, and catalogue products with no stored entry are left out.
			if (products != null && !products.isEmpty()) {
				List<NianXiaoLiangVo> items = new ArrayList<NianXiaoLiangVo>();
				if (productData == null)
					return items;
				for (NianXiaoLiangVo javo : products) {
					for (FenJiuKhdaVo.ProductData productData : productData) {
						if (javo.getTypeId().equals(productData.id)) {
							javo.setCountNumber(productData.amount);
							items.add(javo);
							break;
						}
					}
				}
				return items;
			}
			return null;
		}

		protected void showList(List<NianXiaoLiangVo> javos) {
			// A new adapter is built on each load from the matched list, which is null when the
			// catalogue came back empty.
			adapter = new ProductAdapter(context, javos);
			adapter.setShowOnly(true);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}
	}

}
