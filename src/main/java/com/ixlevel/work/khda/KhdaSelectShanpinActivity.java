/*
 * Lets the user pick products (listType 0) or competitor items (listType 1) for display (otherType
 * 2) or main-sales (otherType 3) use; when isShow is set, it instead shows a read-only subset
 * named by showPids. initLogic reads the intent extras. For products, loadLocalProducts tries the
 * ProductDao cache and falls back to loadProducts over the network; competitor data always comes
 * from loadJpList. Each load path builds one adapter and preselects entries whose ids are in
 * selectPids, and later loads only replace that adapter's data. Confirming copies the selected
 * items into static fields of KhdaAddOrUpdateActivity and finishes with RESULT_OK, while each
 * search keystroke goes to the active adapter's filter.
 */
package com.ixlevel.work.khda;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khbf.parser.JpDataParser;
import com.ixlevel.work.khda.adapter.JpSelectAdapter;
import com.ixlevel.work.khda.adapter.ProductSelectAdapter;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 陈列、主销品牌
 */
public class KhdaSelectShanpinActivity extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener, XListView.IXListViewListener, TextWatcher {
	private XListView listView;
	private Button addButton;
	private TextView titleView;

	private EditText queryView;
	private ImageButton searchClearButton;
	private RelativeLayout searchBarView;

	private JpSelectAdapter jpAdapter;
	private ProductSelectAdapter productAdapter;

	// 全部产品
	private static List<ProductVo> allProducts;
	/**
	 * Static, so the last loaded lists outlive this screen and are shared by every instance; each
	 * successful load overwrites them.
	 */
	private static List<KHBFjpVo> allJpList;

	// 0：产品品牌,1：竞品品牌
	private int listType = -1;
	// 2：陈列 ，3：主销
	private int otherType = -1;
	private InputMethodManager inputMethodManager;

	private ProductDao productDao;
	/**
	 * Ids to preselect on open, compared with ProductVo.getPid for products and KHBFjpVo.getJpId
	 * for competitor items.
	 */
	private ArrayList<String> selectPids;

	// 只显示已选产品
	private boolean isShow = false;
	private int showType = 4;
	/**
	 * True while a request is in flight and cleared by finishLoading; onRefresh ignores pulls
	 * while it is set, so requests do not overlap.
	 */
	private boolean loading = false;
	/**
	 * In read-only mode only entries whose id is in this list are shown; if it is null, initLogic
	 * returns before loading anything and the list stays empty.
	 */
	private ArrayList<String> showPids = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Each adapter is built only for its own listType, and listType is checked again, so
			// at most one of the four static lists is written; e.g. listType 0 with otherType 3
			// sets only selectedZxcp.
			if (productAdapter != null) {
				List<ProductVo> list = productAdapter.getSelectedItems();
				if (listType == 0) {
					if (otherType == 2) {
						KhdaAddOrUpdateActivity.selectedClcp = list;
					} else if (otherType == 3) {
						KhdaAddOrUpdateActivity.selectedZxcp = list;
					}
				}
			}
			if (jpAdapter != null) {
				if (listType == 1) {
					List<KHBFjpVo> list = jpAdapter.getSelectedItems();
					if (otherType == 2) {
						KhdaAddOrUpdateActivity.selectedJpClcp = list;
					} else if (otherType == 3) {
						KhdaAddOrUpdateActivity.selectedJpZxcp = list;
					}
				}
			}
			// RESULT_OK is returned even when no adapter was built; in that case nothing was
			// written.
			setResult(RESULT_OK);
			exitActivity();
			break;
		case R.id.search_clear:
			queryView.getText().clear();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		// Missing extras default to -1, which leads to the error toast and exit below.
		listType = getIntent().getIntExtra("type", -1);
		otherType = getIntent().getIntExtra("otherType", -1);

		isShow = getIntent().getBooleanExtra("isShow", false);
		showType = getIntent().getIntExtra("showType", 4);
		showPids = getIntent().getStringArrayListExtra("showPids");

		selectPids = getIntent().getStringArrayListExtra("selectPids");

		// Read-only mode hides search and confirm, and returns early without showPids, skipping
		// both the otherType check and any load.
		if (isShow) {
			searchBarView.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			if (showPids == null) {
				return;
			}
		}

		if (otherType == -1) {
			ToastUtils.show(getApplicationContext(), "您的操作有误！");
			exitActivity();
			return;
		}

		switch (listType) {
		case 0:
			// 0：产品品牌
			loadLocalProducts();

			if (otherType == 2) {
				titleView.setText("陈列产品");
			} else if (otherType == 3) {
				titleView.setText("主销产品");
			}
			break;
		case 1:
			// 1:竞品品牌
			loadJpList(true);

			if (otherType == 2) {
				titleView.setText("竞品陈列产品");
			} else if (otherType == 3) {
				titleView.setText("竞品主销产品");
			}
			break;
		default:
			ToastUtils.show(getApplicationContext(), "您的操作有误！");
			exitActivity();
			break;
		}
	}

	/**
	 * 加载本地产品信息
	 */
	private void loadLocalProducts() {
		// A non-empty cache is used as is and no request is sent; only a null or empty result
		// triggers loadProducts with a progress dialog.
		allProducts = productDao.getAll();

		if (allProducts != null && !allProducts.isEmpty()) {
			if (isShow) {
				setupShowProducts();
			} else {
				productAdapter = new ProductSelectAdapter(
						context, allProducts, isShow);
				listView.setAdapter(productAdapter);
				// 判断是否是已选产品
				if (selectPids != null) {
					// The break means each product is toggled at most once, so a pid repeated in
					// selectPids cannot toggle it back off; empty pids never match. E.g.
					// selectPids ["A","","A"] selects only product A.
					for (ProductVo productVo : allProducts) {
						for (String pid : selectPids) {
							if (!TextUtils.isEmpty(pid)
									&& pid.equals(productVo.getPid())) {
								productAdapter.toggleSelected(productVo);
								break;
							}
						}
					}
				}
			}
		} else {
			// 拉取网络数据
			loadProducts(true);
		}
	}

	/**
	 * Builds a fresh adapter over the filtered copy and turns pull-to-refresh off, so a refresh
	 * cannot replace the subset with the full list through setData.
	 */
	private void setupShowProducts() {
		List<ProductVo> products = new ArrayList<ProductVo>();

		// 根据id过滤数据
		if (showPids != null && allProducts != null) {
			// Result keeps the order of allProducts, not of showPids, and holds each product once
			// even if its pid repeats.
			for (ProductVo productVo : allProducts) {
				for (String pid : showPids) {
					if (!TextUtils.isEmpty(pid)
							&& pid.equals(productVo.getPid())) {
						products.add(productVo);
						break;
					}
				}
			}
		}

		productAdapter = new ProductSelectAdapter(context, products,
				isShow);
		listView.setAdapter(productAdapter);
		listView.setPullRefreshEnable(false);
	}

	/**
	 * 获取产品信息
	 */
	private void loadProducts(final boolean showProgress) {
		loading = true;

		RequestParams params = new RequestParams();
		// Products are requested by login name under the key sjhm.
		params.put("sjhm", BaseApplication.getInstance().getLoginName());
		ProductListParser parser = new ProductListParser();
		RequestVo requestVo = new RequestVo(
				getString(R.string.get_all_products), params, parser);
		requestData(requestVo, new DataCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, int paramInt) {
				handleProducts((List<ProductVo>) paramObject, paramInt);
			}

			private void handleProducts(List<ProductVo> products, int code) {
				switch (code) {
				// Codes 1 and -3 both deliver a list; any other code changes nothing, and
				// finishLoading still runs afterwards to end the loading state.
				case 1:
				case -3:
					if (products != null) {
						allProducts = products;
						// On a refresh only the adapter's data is replaced; selectPids
						// preselection runs only when the adapter is first built.
						if (productAdapter != null) {
							productAdapter.setData(allProducts);
						} else {
							if (isShow) {
								setupShowProducts();
							} else {
								productAdapter = new ProductSelectAdapter(
										context, allProducts, isShow);
								listView.setAdapter(productAdapter);
								if (selectPids != null) {
									for (ProductVo productVo : allProducts) {
										for (String pid : selectPids) {
											if (!TextUtils.isEmpty(pid)
													&& pid.equals(productVo
															.getPid())) {
												productAdapter
														.toggleSelected(productVo);
												break;
											}
										}
									}
								}
							}
						}

						// 缓存到本地
						if (allProducts != null && !allProducts.isEmpty()) {
							// The local table is fully replaced, and only with a non-empty list,
							// so an empty reply never wipes the cache.
							productDao.deleteAll();
							productDao.saveAll(allProducts);
						}
					}
					break;
				default:
					break;
				}

				finishLoading();

			}
		}, showProgress, "正在加载数据...");
	}

	/**
	 * Ends a load: clears loading, closes the progress dialog, stops the pull-to-refresh header
	 * and stamps the current time on it.
	 */
	protected void finishLoading() {
		loading = false;
		dismissProgressDialog();
		listView.stopRefresh();
		listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
	}

	private void loadJpList(final boolean showProgress) {
		loading = true;

		RequestParams params = new RequestParams();
		// Competitor data is requested by login name under the key login, unlike the product
		// request.
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_jpdata),
				params, new JpDataParser());
		requestData(requestVo, new DataCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, int paramInt) {
				List<KHBFjpVo> jpList = (List<KHBFjpVo>) paramObject;
				// -2 shows a failure toast, -4 reports an unregistered phone and closes the
				// screen, and any other code returns at once.
				switch (paramInt) {
				case 1:
				case -3:
					allJpList = jpList;
					if (jpAdapter == null) {
						if (isShow) {
							setupShowJpList();
						} else {
							jpAdapter = new JpSelectAdapter(context, allJpList, isShow);
							listView.setAdapter(jpAdapter);
							// allJpList may be null here because the parsed result is stored
							// without a null check.
							if (selectPids != null && allJpList != null) {
								for (KHBFjpVo jpVo : allJpList) {
									for (String pid : selectPids) {
										if (!TextUtils.isEmpty(pid)
												&& pid.equals(jpVo.getJpId())) {
											jpAdapter.toggleSelected(jpVo);
											break;
										}
									}
								}
							}
						}
					} else {
						jpAdapter.setData(allJpList);
					}
					break;
				case -2:
					ToastUtils.show(getApplicationContext(), "获取竞品数据失败！");
					break;
				case -4:
					ToastUtils.show(getApplicationContext(), "您的手机未注册，请注册后使用！");
					finishLoading();
					exitActivity();
					return;
				default:
					return;
				}

				finishLoading();
			}
		}, showProgress, "正在加载数据...");
	}

	/**
	 * Same filtering as setupShowProducts, matching showPids against getJpId, with pull-to-refresh
	 * turned off.
	 */
	private void setupShowJpList() {
		List<KHBFjpVo> jpVos = new ArrayList<KHBFjpVo>();

		if (showPids != null && allJpList != null) {
			for (KHBFjpVo jpVo : allJpList) {
				for (String pid : showPids) {
					if (!TextUtils.isEmpty(pid) && pid.equals(jpVo.getJpId())) {
						jpVos.add(jpVo);
						break;
					}
				}
			}
		}

		jpAdapter = new JpSelectAdapter(context, jpVos, isShow);
		listView.setAdapter(jpAdapter);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void loadData() {
		// The activity itself handles clicks, pull-to-refresh, item taps, list touches and text
		// changes.
		addButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		searchClearButton.setOnClickListener(this);
		queryView.addTextChangedListener(this);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.title_tv);
		addButton = (Button) findViewById(R.id.btn_add);
		listView = (XListView) findViewById(R.id.listview);
		// Paging is off because every load replaces the whole list; onLoadMore therefore does
		// nothing.
		listView.setPullLoadEnable(false);
		// This id comes from the com.hyphenate.easeui R class, not from the app's own R.
		searchBarView = (RelativeLayout) findViewById(com.hyphenate.easeui.R.id.search_bar_view);
		queryView = (EditText) findViewById(R.id.query);
		searchClearButton = (ImageButton) findViewById(R.id.search_clear);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.khda_select_chanpin_layout);
		// The DAO and input manager are created here because loadLocalProducts and
		// hideKeyboard use them.
		productDao = new ProductDao(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onRefresh() {
		if (loading) {
			return;
		}
		// A pull always reloads from the network without a progress dialog, even when products
		// came from the cache.
		switch (listType) {
		case 0:
			loadProducts(false);
			// 产品品牌
			break;
		case 1:
			loadJpList(false);
			// 竞品品牌
			break;
		default:

			break;
		}

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// Taps toggle selection in the adapter for the current listType, looking the item up
		// through the AdapterView.
		switch (listType) {
		case 0:
			// 产品品牌
			ProductVo productVo = (ProductVo) paramAdapterView
					.getItemAtPosition(paramInt);
			productAdapter.toggleSelected(productVo);
			break;
		case 1:
			// 竞品品牌
			KHBFjpVo jpVo = (KHBFjpVo) paramAdapterView
					.getItemAtPosition(paramInt);
			jpAdapter.toggleSelected(jpVo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while there is text.
		if (s != null && s.length() > 0) {
			searchClearButton.setVisibility(View.VISIBLE);
		} else {
			searchClearButton.setVisibility(View.GONE);
		}

		switch (listType) {
		case 0:
			// 产品品牌
			if (productAdapter != null) {
				// Every change, including the empty text after clearing, goes to the adapter's own
				// search filter.
				productAdapter.getSearchFilter().filter(s);
			}
			break;
		case 1:
			// 竞品品牌
			if (jpAdapter != null) {
				jpAdapter.getSearchFilter().filter(s);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list hides the keyboard; returning false lets the list still handle
		// scrolling and taps.
		hideKeyboard();
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	void hideKeyboard() {
		// Skips hiding when the window's soft-input mode is already hidden; otherwise hides the
		// keyboard from the focused view, and does nothing if no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			View localView = getCurrentFocus();
			if (localView != null) {
				inputMethodManager.hideSoftInputFromWindow(localView
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
