/*
 * Shows a paged list of sales orders of one type. Pages of 10 come from the server and are cached
 * in SaleDao as the raw response JSON, one row per page. processLogic starts a full reload.
 * Pull-to-refresh reloads page 1 from the server, while load-more first tries the cached JSON for
 * the next page and falls back to the server. All paths share the page counter and the refreshing
 * flag: a load bumps page before it runs and rolls it back on failure, and finishLoading clears
 * refreshing so later results are appended instead of replacing the list.
 */
package com.ixlevel.work.sale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.sale.OrdersActivity;
import com.ixlevel.work.sale.adapter.OrdersAdapter;
import com.ixlevel.work.sale.parser.OrdersParser;
import com.ixlevel.work.sale.db.SaleDao;
import com.ixlevel.work.sale.domain.OrdersServerData;
import com.ixlevel.work.sale.domain.OrdersVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OrderFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;

	private OrdersAdapter adapter;

	private SaleDao saleDao;

	// 订单类型
	private int orderType = 1;

	// 分页属性
	private int page = 0;

	/**
	 * True while a full reload is pending. It starts true so that the first result replaces the
	 * list and onRefresh is ignored until the first load finishes.
	 */
	private boolean refreshing = true;

	/**
	 * Holds only the list from the last full reload, because appended pages go to the adapter
	 * alone. onItemClick uses it just as an emptiness check.
	 */
	private List<OrdersVo> orders;

	public static OrderFragment newInstance(int type) {
		OrderFragment fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments the default type 1 is kept; with arguments but no "type" key,
			// getInt yields 0.
			orderType = getArguments().getInt("type");
		}
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.sale_fragment_layout, null);
		saleDao = new SaleDao(getActivity());
		return view;
	}

	@Override
	protected void findViewByid(View ContentView) {
		listView = (XListView) ContentView.findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new OrdersAdapter(getActivity(), null, orderType);
		listView.setAdapter(adapter);
		// Load-more stays off until a response reports a next page.
		listView.setPullLoadEnable(false);
		// 加载网络数据
		loadFromServer(true, true);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Parses one cached page and appends it, because refreshing is already false after an earlier
	 * finishLoading. Load-more follows the cached hasNext flag.
	 */
	private void loadLocalData(String result) {
		LogUtils.logError("OrderFragment", "加载本地数据");
		OrdersParser parser = new OrdersParser();
		try {
			OrdersServerData serverData = parser.parse(result);
			List<OrdersVo> orderList = serverData.getData();
			// 有下一页
			if (serverData.isHasNext()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
			if (adapter == null) {
				orders = orderList;
				adapter = new OrdersAdapter(getActivity(), orders, orderType);
				listView.setAdapter(adapter);
			} else {
				if (refreshing) {
					orders = orderList;
					adapter.setData(orderList);
				} else {
					adapter.addData(orderList);
				}
			}
			finishLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param pulldown
	 *            是否是下拉刷新
	 * @param tag
	 *            加载数据是否显示提示对话框
	 */
	private void loadFromServer(final boolean pulldown, boolean tag) {
		LogUtils.logError("OrderFragment", "加载网络数据");
		final int lastPage = page;
		if (pulldown) {
			// A pull-down sets page to 0 so the increment below requests page 1; a load-more while
			// page is 2 requests page 3.
			page = 0;
			refreshing = true;
		}
		page++;

		// 构建请求参数集合
		RequestParams params = new RequestParams();
		String userName = BaseApplication.getInstance().getLoginName();
		params.put("sjhm", userName);
		params.put("page", page);
		params.put("size", 10);
		params.put("state", orderType);

		final String responseUrl = getString(R.string.get_orders_list);
		OrdersParser parser = new OrdersParser();
		RequestVo requestVo = new RequestVo(responseUrl, params, parser);
		DataCallback callback = new DataCallback() {

			@Override
			public void processData(Object paramObject, int resultType) {
				handleServerResult((OrdersServerData) paramObject, resultType);
			}

			public void handleServerResult(OrdersServerData serverData,
					int resultType) {
				// Result 1 proceeds; -3 rolls the page back but still applies any data; any other
				// result rolls back, stops the spinners and returns.
				switch (resultType) {
				case 1:
					break;
				case -3:
					page--;
					break;
				default:
					page = pulldown ? lastPage : page - 1;
					finishLoading();
					return;
				}
				if (serverData != null) {
					List<OrdersVo> orderList = serverData.getData();
					// 有下一页
					if (serverData.isHasNext()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					if (adapter == null) {
						orders = orderList;
						adapter = new OrdersAdapter(getActivity(), orders,
								orderType);
						listView.setAdapter(adapter);
						//删除数据库中的订单
						logDeletedCount(orderType);
						// 缓存数据
						if (orderList != null && !orderList.isEmpty()) {
							cacheOrders(orderType, page,
									serverData.getResultJson());
						}
					} else {
						if (refreshing) {
							orders = orderList;
							adapter.setData(orderList);
							// A refresh deletes every cached page of this type before caching page
							// 1, so onLoadMore cannot serve pages from the old list.
							logDeletedCount(orderType);
							// 缓存数据
							if (orderList != null && !orderList.isEmpty()) {
								cacheOrders(orderType, page,
										serverData.getResultJson());
							}
						} else {
							adapter.addData(orderList);
							// 缓存数据
							if (orderList != null && !orderList.isEmpty()) {
								cacheOrders(orderType, page,
										serverData.getResultJson());
							}
						}
					}
				} else {
					// A null response still clears the cache for this type.
					logDeletedCount(orderType);
				}
				finishLoading();
			}
		};
		getDataFromServer(requestVo, callback, tag, "正在加载数据...");
	}

	/**
	 * 缓存订单信息
	 * 
	 * @param type
	 * @param page
	 * @param result
	 */
	private void cacheOrders(int type, int page, String result) {
		// An existing cached page is kept; only the deletion done on refresh lets a page be
		// replaced.
		if (!saleDao.hasOrders(type, page)) {// 判断数据库中是否缓存此页数据
			saleDao.saveOrders(result, page, type);
		}
	}

	/**
	 * 记录删除条数
	 * 
	 * @param type
	 */
	private void logDeletedCount(int type) {
		int count = saleDao.deleteOrders(type);
		LogUtils.logError("OrderFragment", "删除" + count + "条数据");
	}

	/**
	 * Every load path must end here: it hides the dialog, stops both list animations, stamps the
	 * refresh time as MM-dd HH:mm and clears refreshing.
	 */
	protected void finishLoading() {
		closeProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
		refreshing = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		if (orders != null && !orders.isEmpty()) {
			OrdersVo vo = (OrdersVo) parent.getItemAtPosition(position);
			// 打开订单详情页面
			Intent intent = new Intent(getActivity(), OrdersActivity.class);
			intent.putExtra("data", vo);
			intent.putExtra("type", orderType);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Drops a pull-down while a refresh is still in progress.
		if (refreshing) {
			return;
		} else {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// 加载网络
				loadFromServer(true, false);
			} else {
				ToastUtils.showToast(BaseApplication.getInstance(),
						com.hyphenate.easeui.R.string.network_unavailable);
				listView.stopRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Tries the cached JSON for the next page first. The Handler posts loadLocalData 500 ms
		// later on this thread's Looper.
		page++;
		final String result = saleDao.getOrders(orderType, page);
		if (!TextUtils.isEmpty(result)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!refreshing) {
						loadLocalData(result);
					}
				}
			}, 500);
		} else {
			// Rolls back because loadFromServer increments again: page 2 becomes 3 above, returns
			// to 2 here, and the server is asked for page 3.
			page--;
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				// 加载网络
				loadFromServer(false, false);
			} else {
				ToastUtils.showToast(BaseApplication.getInstance(),
						com.hyphenate.easeui.R.string.network_unavailable);
				listView.stopLoadMore();
			}
		}
	}
	}
