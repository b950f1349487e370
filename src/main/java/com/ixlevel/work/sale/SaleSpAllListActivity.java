/*
 * Shows the full product list for picking items into a cart, with a count badge on the cart icon.
 * Products come from the local ProductDao table first. The network is used only when that table is
 * empty or on pull-to-refresh, and a non-empty network result replaces the table. Tapping a row
 * adds the product to the adapter's selection. The cart icon hands that selection to
 * ShoppingCartActivity through BaseApplication's cart list, and when the cart returns RESULT_OK
 * this screen also returns RESULT_OK and closes.
 */
package com.ixlevel.work.sale;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.widget.XListView.IXListViewListener;
import com.ixlevel.work.sale.adapter.ProductListAdapter;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 所有产品的列表
 */
public class SaleSpAllListActivity extends BaseActivity implements TextWatcher, OnTouchListener,
        OnItemClickListener, IXListViewListener {

	private ImageView cartIcon;// 购物车图标
	private XListView listView;
	private TextView emptyView;// 加载提示
	/**
	 * Current data source. Each non-null network result replaces it, and finishLoading reads it
	 * to choose between the empty message and the list.
	 */
	private List<ProductVo> products;
	/**
	 * Stays null until products are first available, so onTextChanged and the cart click both
	 * check for null before using it.
	 */
	private ProductListAdapter adapter;// 适配器
	private TextView unreadCountView;// 购物车数量显示
	
	/**
	 * Read from the "hasData" intent extra. When true, the products stored in BaseApplication's
	 * cart are re-added to a newly built adapter so earlier selections show again.
	 */
	private boolean hasInitialData;// 是否购物车的数据
	private ProductDao productDao;
	private InputMethodManager inputMethodManager;
	private EditText searchEdit;
	private ImageButton clearButton;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Stores the current selection, or null if no adapter exists yet, in BaseApplication
		// before starting the cart with request code 0, which onActivityResult matches.
		case R.id.iv_new_contact:
			Intent intent = new Intent(context, ShoppingCartActivity.class);
			if(adapter != null) {
				List<ProductVo> arrayList = adapter.getSelectedProducts();
				BaseApplication.getInstance().setCartProducts(arrayList);
			} else {
				BaseApplication.getInstance().setCartProducts(null);
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.search_clear:
			searchEdit.getText().clear();
			break;
		}
	}

	@Override
	protected void initLogic() {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		hasInitialData = getIntent().getBooleanExtra("hasData", false);
		products= productDao.queryAll();
		if(products == null || products.isEmpty()) {
			loadNetworkData(true);
		}else {
			LogUtils.logError("SaleSpAllListActivity", "本地数据");
			adapter = new ProductListAdapter(context, products);
			if(hasInitialData){
				List<ProductVo> arrayList = BaseApplication.getInstance().getCartProducts();
				for(ProductVo product : arrayList) {
					adapter.addProduct(product);
				}
				// The badge caps at two digits: 5 selected shows "5", 120 shows "99+", and 0 hides
				// the badge.
				int unreadCount = adapter.getSelectedCount();
				if(unreadCount>0){
					unreadCountView.setVisibility(View.VISIBLE);
				} else {
					unreadCountView.setVisibility(View.GONE);
				}
				if(unreadCount > 99) {
					unreadCountView.setText("99+");
				} else {
					unreadCountView.setText("" + unreadCount);
				}
			}
			listView.setAdapter(adapter);
			
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showProgress is true for the first load from initLogic and false when called from onRefresh.
	 */
	private void loadNetworkData(final boolean showProgress) {
		LogUtils.logError("SaleSpAllListActivity", "网络数据");
		RequestParams params = new RequestParams();
		params.put("sjhm", BaseApplication.getInstance().getAccount());
		ProductListParser parser = new ProductListParser();
		RequestVo requestVo = new RequestVo(
				getString(R.string.get_all_products), params, parser);
		requestData(requestVo, new DataCallback<List<ProductVo>>() {
			@Override
			public void processData(List<ProductVo> object, int tag) {
				// Only tags -3 and 1 with a non-null list change the data. An empty list still
				// replaces products, so the empty message shows, but it leaves the local table
				// untouched.
				if (tag == -3 || tag == 1) {
					if (object != null) {
						products = object;
						if(products != null && !products.isEmpty()) {
							// The table is cleared and rewritten only for a non-empty result, so
							// an empty download never wipes the cached products.
							productDao.deleteAll();
							productDao.saveAll(products);
						}
						// The adapter is built only once; later refreshes hand the new list to the
						// existing adapter through setProducts.
						if (adapter == null) {
							adapter = new ProductListAdapter(context, products);
							if(hasInitialData){
								List<ProductVo> arrayList = BaseApplication.getInstance().getCartProducts();
								for(ProductVo product : arrayList) {
									adapter.addProduct(product);
								}
								int unreadCount = adapter.getSelectedCount();
								if(unreadCount>0){
									unreadCountView.setVisibility(View.VISIBLE);
								} else {
									unreadCountView.setVisibility(View.GONE);
								}
								if(unreadCount > 99) {
									unreadCountView.setText("99+");
								} else {
									unreadCountView.setText("" + unreadCount);
								}
							}
							listView.setAdapter(adapter);

							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							adapter.setProducts(products);
						}
					}
				}
				// Runs for every tag, failures included, so the progress dialog and the
				// pull-to-refresh state are always cleared.
				finishLoading();
			}
		}, showProgress, "正在加载数据...");
	}

	/**
	 * 获取产品加载完成之后的显示
	 */
	protected void finishLoading() {
		// Chooses between the empty message and the list from products alone, then ends the
		// refresh and stamps the current time on the list.
		dismissProgressDialog();
		if(products == null || products.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		listView.stopRefresh();
		listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	protected void loadData() {
		listView.setXListViewListener(this);
		// Loading more is turned off, and onLoadMore is left empty.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		searchEdit.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
		cartIcon.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		cartIcon = (ImageView) findViewById(R.id.iv_new_contact);
		listView = (XListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.tv_msg);
		searchEdit = (EditText) findViewById(R.id.query);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		unreadCountView = (TextView) findViewById(R.id.unread_msg_number);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.sale_sp_all_layout);
		
		productDao = new ProductDao(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the cart screen, whose OK result comes from its submit button, so this
		// screen passes RESULT_OK up and closes too.
		if(resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/*************************** 下拉刷新 ************************************************/

	@Override
	public void onRefresh() {
		loadNetworkData(false);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 点击条目事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored and never added to the selection.
		if(position==0) {
			return;
		}
		ProductVo product = (ProductVo) parent.getItemAtPosition(position);
		// Each tap goes through adapter.addProduct. The badge then shows
		// adapter.getSelectedCount() with the same 99+ cap as initLogic.
		adapter.addProduct(product);
		int unreadCount = adapter.getSelectedCount();
		if(unreadCount>0){
			unreadCountView.setVisibility(View.VISIBLE);
		} else {
			unreadCountView.setVisibility(View.GONE);
		}
		if(unreadCount > 99) {
			unreadCountView.setText("99+");
		} else {
			unreadCountView.setText("" + unreadCount);
		}
		adapter.notifyDataSetChanged();
	}

	/*********************************** 过滤查询 ***********************************************/
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
		// The clear button appears only while the search box has text. Filtering is skipped until
		// an adapter exists, so typing before the first load leaves the list unchanged.
		if (s != null && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		if(adapter != null) {
			adapter.getSearchFilter().filter(s);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		hideKeyboard();
		// Returning false leaves the touch unconsumed, so the list still scrolls and handles
		// clicks.
		return false;
	}
	
	void hideKeyboard() {
		// Hides the keyboard unless the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no
		// view has focus; getCurrentFocus() supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
