/*
 * Product picker for entering stock. Products come from the local ProductDao table and are fetched
 * from the server when it is empty or on pull-to-refresh; a non-empty server list replaces the
 * table. Tapping a product opens KcSelectNumActivity with request code 0, and its RESULT_OK intent
 * is forwarded unchanged to this activity's caller before closing. Query text filters the adapter,
 * and the loading flag keeps refreshes from overlapping.
 */
package com.ixlevel.work.kc;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.kc.adapter.KcProductAdapter;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class KcSelectProductActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// listview
	private XListView listView;
	private KcProductAdapter adapter;
	private List<ProductVo> products;
	/**
	 * Set while a refresh is in flight; finishLoading clears it after each response, whatever
	 * the result code.
	 */
	private boolean loading = false;

	private ProductDao productDao;

	// 搜索
	private EditText queryEdit;
	private ImageButton clearButton;

	private InputMethodManager inputMethodManager = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear:
			queryEdit.getText().clear();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		productDao = new ProductDao(getApplicationContext());

		// Local data is used first; the network is asked only when the table holds nothing.
		products = productDao.getAllProducts();

		if (products == null || products.isEmpty()) {
			fetchProducts(true);
		} else {
			LogUtils.logError("KcSelectProductActivity","本地数据");
			adapter = new KcProductAdapter(context, products,
					false);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * enableFirst is true for the first load and false for pull-to-refresh and is passed straight
	 * to requestData.
	 */
	private void fetchProducts(boolean enableFirst) {
		LogUtils.logError("KcSelectProductActivity","网络数据");
		RequestParams requestParams = new RequestParams();
		requestParams.put("sjhm", BaseApplication.getInstance().getLoginName());
		ProductListParser parser = new ProductListParser();
		requestData(new RequestVo(getString(R.string.get_all_products),
				requestParams, parser), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				List<ProductVo> products = (List<ProductVo>) paramObject;
				onProductsResult(products, paramInt);
			}

			private void onProductsResult(List<ProductVo> products, int paramInt) {

				switch (paramInt) {
				// Codes -3 and 1 are handled the same way.
				case -3:
				case 1:
					// A non-empty list replaces the whole table (clearAll then saveAll), so
					// products missing from the server are dropped; an empty list is still shown
					// but leaves the table untouched.
					if (products != null) {
						KcSelectProductActivity.this.products = products;
						if (KcSelectProductActivity.this.products != null
								&& !KcSelectProductActivity.this.products
										.isEmpty()) {
							productDao.clearAll();
							productDao.saveAll(KcSelectProductActivity.this.products);
						}
						// The first load creates the adapter; a refresh updates the existing one
						// in place.
						if (adapter == null) {
							adapter = new KcProductAdapter(
									context, KcSelectProductActivity.this.products,
									false);
							listView.setAdapter(adapter);
						} else {
							adapter.updateData(
									KcSelectProductActivity.this.products);
						}
					}
					finishLoading();
					break;
				default:
					finishLoading();
					break;
				}
			}
		}, enableFirst, "正在加载数据...");
	}

	/**
	 * Ends loading on every path: clears the flag, closes the dialog and refresh header, and
	 * stamps the refresh time.
	 */
	protected void finishLoading() {
		loading = false;
		dismissProgressDialog();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	protected void loadData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		queryEdit.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		listView = (XListView) findViewById(R.id.listview);
		queryEdit = (EditText) findViewById(R.id.query);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kc_select_product_layout);
	}

	@Override
	public void onRefresh() {
		// Pulls made while loading is set are ignored.
		if (loading) {
			return;
		}
		loading = true;
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			fetchProducts(false);
		} else {
			ToastUtils.show(getApplicationContext(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
			loading = false;
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProductVo item = (ProductVo) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, KcSelectNumActivity.class);
		intent.putExtra("data", item);
		// Request code 0 is the value onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the quantity screen is left without a result, this picker stays open so another
		// product can be chosen.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 0 && data != null) {
			// The quantity screen's intent is passed on as is, so the caller receives the
			// ProductVo with num and remark under "data".
			setResult(RESULT_OK, data);
			exitActivity();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}

		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
