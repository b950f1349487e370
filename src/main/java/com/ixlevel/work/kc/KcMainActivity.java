/*
 * Shows the signed-in user's customer records sorted by distance from the device's position, and
 * opens a detail screen for a tapped record. Start-up sorts the list already in CustomerCache;
 * when that cache is empty it first requests the KhLx list (stored through KhLxDao) and then the
 * customer profiles. Sorting runs on a worker thread in run(), which posts message 1 to the
 * main-thread handler; the handler installs the adapter and finishLoading ends all loading UI.
 * The flags needsLocation, cacheDirty and refreshing are shared between the network callbacks, the
 * location callback, the worker thread and pull-to-refresh. loadData wires listeners to views
 * found in initListeners, so initListeners has to run first.
 */
package com.ixlevel.work.kc;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.kc.adapter.KcCustomerAdapter;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class KcMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener,LocationCallback,Runnable {
	// 客户名称
	private TextView nameView;

	private KhLxDao khLxDao;

	// 查询按钮
	private Button searchButton;

	// listview
	private XListView listView;
	private KcCustomerAdapter adapter;
	private List<FenJiuKhdaVo> customers;

	// 是否在收到定位后开始排序
	private boolean needsLocation = true;

	private LatLng currentLatLng;
	/**
	 * Set when network data has arrived, so run() stores that list in CustomerCache before reading
	 * it back and sorting; run() clears it afterwards.
	 */
	private boolean cacheDirty = false;
	/**
	 * Starts true, so onRefresh ignores pull gestures until finishLoading first sets it false.
	 */
	private boolean refreshing = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 新增客户
		case R.id.search:
			startActivity(new Intent(context, KcAddActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		customers = CustomerCache.getInstance()
				.getCustomers();
		// A null or empty cache starts the network chain with its progress dialog; otherwise the
		// cached list only needs sorting.
		if (customers == null||customers.size()<=0) {
			refreshing = true;
			loadCustomers(true);
		} else {
			this.showProgressDialog("正在智能排序...");
			Location location = LocationService.getInstance(this)
					.getLocation();
			// With a known position the sort starts now and no fix is awaited; without one,
			// needsLocation stays true and onLocationChanged starts the sort when the first fix
			// arrives.
			if (location != null) {
				currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				new Thread(this).start();
				needsLocation = false;
			}else{
				this.pauseLocationService();
			}
		}
	}

	/**
	 * First request of the chain: code 1 stores any returned KhLx list, creating KhLxDao on first
	 * use, and code 1 or -3 then continues to loadCustomerProfiles; any other code shows a toast
	 * and ends the chain. enableFirst is passed on to both requests.
	 */
	private void loadCustomers(boolean enableFirst) {
		RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getLoginName());
		requestData(
				new RequestVo(getString(R.string.getkhlx), params,
						new KhLxParser()), new DataCallback() {

					@Override
					public void processData(Object paramObject, int paramInt) {
						List<KhLxVo> khlxs = (List<KhLxVo>) paramObject;
						onKhLxResult(khlxs, paramInt);
					}

					private void onKhLxResult(List<KhLxVo> khlxs, int paramInt) {
						switch (paramInt) {
						case 1:
							if (khlxs != null) {
								if (khLxDao == null) {
									khLxDao = new KhLxDao(
											getApplicationContext());
								}
								khLxDao.saveAll(khlxs);
							}
							loadCustomerProfiles(enableFirst);
							break;
						case -3:
							loadCustomerProfiles(enableFirst);
							break;
						default:
							ToastUtils.show(getApplicationContext(), "获取数据失败");
							break;
						}
					}
				}, enableFirst, "正在加载数据");
	}

	private void loadCustomerProfiles(boolean enableFirst) {
		// Marked before the request, so whatever list this request produces is written to the
		// cache by the sort thread.
		cacheDirty = true;
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		requestData(
				new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", params,
						KhdaParser.create()), new DataCallback() {

					@Override
					public void processData(Object paramObject, int paramInt) {
						List<FenJiuKhdaVo> customers = (List<FenJiuKhdaVo>) paramObject;
						onCustomerProfilesResult(customers, paramInt);
					}

					private void onCustomerProfilesResult(List<FenJiuKhdaVo> customers,
							int paramInt) {
						// Replaces the shared list for every result code, before the switch
						// decides what to do with it.
						KcMainActivity.this.customers = customers;
						switch (paramInt) {
						case 1:
							// Only the initial load (enableFirst true) shows this dialog; a
							// pull-to-refresh passes false and skips it.
							if(enableFirst) {
								KcMainActivity.this.
										showProgressDialog("正在为处理数据...");
							}
							Location location = LocationService.getInstance(getApplicationContext())
									.getLocation();
							if (location != null) {
								currentLatLng = new LatLng(location.getLatitude(),
										location.getLongitude());
								new Thread(KcMainActivity.this).start();
								needsLocation = false;
							}else{
								KcMainActivity.this.pauseLocationService();
							}
							break;
						// For code -3 the list is shown as received, without sorting or caching.
						case -3:
							KcMainActivity.this.adapter = new KcCustomerAdapter(
									KcMainActivity.this, KcMainActivity.this.customers);
							KcMainActivity.this.listView
									.setAdapter(KcMainActivity.this.adapter);
							KcMainActivity.this.finishLoading();
							break;
						default:
							ToastUtils.show(BaseApplication.getInstance(),
									"获取数据失败");
							KcMainActivity.this.finishLoading();
							break;
						}
					}
				}, enableFirst, "正在加载客户档案...");
	}

	private void pauseLocationService() {
		CacheUtils.pauseLocationService(getApplicationContext());
	}

	@Override
	protected void loadData() {
		// Pull-up loading is disabled because onLoadMore does nothing; only pull-down refresh is
		// used.
		listView.setXListViewListener(this);
		searchButton.setOnClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initListeners() {
		nameView = (TextView) findViewById(R.id.name);
		searchButton = (Button) findViewById(R.id.search);
		listView = (XListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kc_main_layout);
		// Paired with the unregister call in onDestroy, so the LocationService singleton stops
		// calling back into this activity once it is gone.
		LocationService.getInstance(this.getApplicationContext()).registerCallback(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationService.getInstance(this.getApplicationContext()).unregisterCallback(this);
	}

	@Override
	public void run() {
		if(customers==null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finishLoading();
				}
			});
			return;
		}
		if(cacheDirty) {
			CustomerCache.getInstance().saveCustomers(customers);
		}
		customers = CustomerCache.getInstance().getCustomers();
		customers = DeviceUtils2.sortByDistance(customers,
				currentLatLng);
		// 使用主线程去刷新ui
		handler.sendEmptyMessage(1);
		cacheDirty = false;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					adapter = new KcCustomerAdapter(context, customers);
					listView.setAdapter(adapter);
				finishLoading();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A refresh already in flight makes further pulls no-ops.
		if(refreshing) return;
		refreshing = true;
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// needsLocation is set again so that, if no fix is known when the profiles arrive, the
			// next location update still starts the sort.
			needsLocation = true;
			cacheDirty = true;
			refreshing = true;
			loadCustomers(false);
		} else {
			ToastUtils.show(getApplicationContext(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
			refreshing = false;
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Closes the dialog and the list headers and clears refreshing, which is what lets the next
	 * pull-to-refresh through.
	 */
	public void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.formatDate("MM-dd HH:mm"));
		refreshing = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FenJiuKhdaVo itemData = (FenJiuKhdaVo) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(context, KcItemShowActivity.class);
		// The tapped record is handed to the detail screen under the key "data".
		intent.putExtra("data", itemData);
		startActivity(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			currentLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
		}
		if (needsLocation) {
			new Thread(KcMainActivity.this).start();
			needsLocation = false;
		}
	}

}
