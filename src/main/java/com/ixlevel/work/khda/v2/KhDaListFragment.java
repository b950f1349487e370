/*
 * Runs the customer list through a fixed chain. processLogic either shows cached customers or
 * calls loadKhLx, whose callback stores the types and then calls loadKhda; that callback saves the
 * customers, rereads them from CustomerCache and passes them to showSorted. showSorted shows the
 * list directly or sorts it on a worker thread and posts the result to the main handler, and every
 * path ends in finishRefresh. The refreshing flag lets only one chain run at a time, and the
 * static needRefresh records requests that arrive meanwhile so finishRefresh can replay one. The
 * location listener is added when the layout is inflated and removed in onDestroy.
 */
package com.ixlevel.work.khda.v2;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.KhDaShowActivity;
import com.ixlevel.work.khda.adapter.KhDaListAdapter;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.loopj.android.http.RequestParams;
import com.xjh.location.LocationService;
import com.xjh.location.listener.LocationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案列表（客户档案主页第一页）：先显示本地缓存的客户，没有缓存时从服务器取客户类型（存入 KhLxDao）
 * 和客户（存入 CustomerCache）。有位置时按与当前位置的距离排序，位置更新后重新排序。列表头部可按名称、
 * 联系人、电话、地址检索，点选打开 KhDaShowActivity。下拉、onRefresh、refreshData 从服务器重新加载；
 * 其他页面修改了客户后置 needRefresh，回到本页时重新加载。
 */
public class KhDaListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, LocationCallback {

	/** 客户数据已变，回到本页时从服务器重新加载 */
	public static boolean needRefresh = false;

	private XListView listView;
	private TextView emptyView;
	private EditText searchEdit;
	private ImageButton clearButton;
	private KhDaListAdapter adapter;
	/**
	 * Reassigned by processLogic, loadKhda and showList; finishRefresh reads it to decide whether
	 * the empty message shows.
	 */
	private List<FenJiuKhdaVo> dataList;
	/**
	 * Last known position, null until a fix arrives; while it is null, showSorted skips sorting.
	 */
	private LatLng location;
	/**
	 * Created lazily on the first successful type response, because it needs the activity as its
	 * context.
	 */
	private KhLxDao khLxDao;
	/** 正在从服务器加载，期间忽略新的刷新 */
	private boolean refreshing = false;
	/**
	 * Bound to the main looper so the list sorted on the worker thread is applied on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// Paired with removeListener in onDestroy. Until then onLocationChanged can run at any
		// time, so it checks refreshing and dataList before it re-sorts.
		LocationService.getInstance(getActivity()).addListener(this);
		return inflater.inflate(R.layout.fenjiu_khda_fragment, null);
	}

	@Override
	protected void findViewByid(View contentView) {
		listView = (XListView) contentView.findViewById(R.id.listview);
		emptyView = (TextView) contentView.findViewById(R.id.tv_msg);
		// The search bar is added as a list header, so positions no longer match the adapter;
		// onItemClick therefore reads items through the parent view.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, null);
		searchEdit = (EditText) header.findViewById(R.id.query);
		clearButton = (ImageButton) header.findViewById(R.id.search_clear);
		listView.addHeaderView(header);
	}

	@Override
	protected void setListener() {
		// Only pull-to-refresh is used, because the whole list arrives in one response.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		clearButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the first list is shown there is no adapter to filter; showList applies
				// the current text once the adapter exists.
				if (adapter != null) {
					adapter.getSearchFilter().filter(s);
				}
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void processLogic() {
		// Seeds the position from the last known fix so the first display can already be sorted.
		Location last = LocationService.getInstance(getActivity()).getLastLocation();
		if (last != null) {
			location = new LatLng(last.getLatitude(), last.getLongitude());
		}
		dataList = CustomerCache.getInstance().getCustomers();
		// Example: the cache holds 40 customers and needRefresh is false, so they are shown with
		// no request. An empty cache or a pending refresh goes to the server with a progress
		// dialog.
		if (dataList != null && !dataList.isEmpty() && !needRefresh) {
			showSorted();
		} else {
			// The flag is cleared and the load marked as running before it starts, so refreshData
			// calls during the load are queued rather than doubled.
			needRefresh = false;
			refreshing = true;
			loadKhLx(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			refreshData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationService.getInstance(getActivity()).removeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_clear) {
			searchEdit.getText().clear();
		}
	}

	/**
	 * 从服务器重新加载客户类型和客户
	 */
	public void refreshData() {
		// Without views nothing can be refreshed, and needRefresh is left as it was.
		if (listView == null) {
			return;
		}
		// 正在加载时记下，加载完后再刷新一次
		if (refreshing) {
			needRefresh = true;
			return;
		}
		needRefresh = false;
		// When offline, the pull header is stopped and the current list stays; refreshing was not
		// set, so nothing else needs resetting.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
			return;
		}
		refreshing = true;
		// Loads without a progress dialog, unlike the first load in processLogic.
		loadKhLx(false);
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onLoadMore() {
	}

	private void loadKhLx(final boolean showProgress) {
		RequestParams params = new RequestParams();
		// Customers are requested only from this type callback, so the two requests never overlap.
		params.put("msid", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.getkhlx), params, new KhLxParser());
		getDataFromServer(requestVo, new DataCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, int code) {
				// The fragment may have lost its activity while the request ran, so the callback
				// returns before it touches views or creates the DAO.
				if (getActivity() == null) {
					return;
				}
				// Codes 1 and -3 both go on to the customer request. Only code 1 with a non-null
				// list overwrites the stored types, so -3 keeps the earlier ones.
				if (code == 1 || code == -3) {
					if (code == 1 && paramObject != null) {
						if (khLxDao == null) {
							khLxDao = new KhLxDao(getActivity());
						}
						khLxDao.saveAll((List<KhLxVo>) paramObject);
					}
					loadKhda(showProgress);
				} else {
					// Any other code ends the chain here; finishRefresh still clears refreshing
					// and closes the dialog.
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败");
					finishRefresh();
				}
			}
		}, showProgress, "正在加载数据");
	}

	private void loadKhda(boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		// Uses the shared KhdaParser, while the type request builds a new parser each time.
		RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx", params, KhdaParser.getInstance());
		getDataFromServer(requestVo, new DataCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, int code) {
				if (getActivity() == null) {
					return;
				}
				switch (code) {
				case 1:
				case -3:
					// 无数据（nodata）时清空缓存
					dataList = paramObject != null ? (List<FenJiuKhdaVo>) paramObject : new ArrayList<FenJiuKhdaVo>();
					CustomerCache.getInstance().saveCustomers(dataList);
					// Rereads the cache so the screen shows what CustomerCache holds after saving,
					// not the raw parse result.
					dataList = CustomerCache.getInstance().getCustomers();
					showSorted();
					break;
				default:
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败");
					finishRefresh();
					break;
				}
			}
		}, showProgress, "正在加载客户档案...");
	}

	/**
	 * 有位置时在后台按距离排序后显示，否则直接显示
	 */
	private void showSorted() {
		// Copies the fields into locals so the worker thread uses the same list reference and
		// origin even if the fields are reassigned meanwhile.
		final List<FenJiuKhdaVo> list = dataList;
		final LatLng origin = location;
		// Null, empty or unlocated data is shown at once on the calling thread, without sorting.
		if (list == null || list.isEmpty() || origin == null) {
			showList(list);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sorting runs off the UI thread, and its result is applied only through the
				// handler post.
				final List<FenJiuKhdaVo> sorted = DeviceUtils2.sortByDistance(list, origin);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the update if the fragment has lost its activity while sorting.
						if (getActivity() != null) {
							showList(sorted);
						}
					}
				});
			}
		}).start();
	}

	private void showList(List<FenJiuKhdaVo> list) {
		dataList = list;
		// A new adapter is built for each list, so the old filter is lost and the current search
		// text is applied again below.
		adapter = new KhDaListAdapter(getActivity(), dataList, false);
		listView.setAdapter(adapter);
		String key = searchEdit.getText().toString();
		if (key.length() > 0) {
			adapter.getSearchFilter().filter(key);
		}
		finishRefresh();
	}

	private void finishRefresh() {
		closeProgressDialog();
		boolean empty = dataList == null || dataList.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.stopRefresh();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
		// refreshing is cleared before the check so a queued refresh can start. It starts only
		// while the fragment is resumed; otherwise onResume picks it up.
		refreshing = false;
		if (needRefresh && isResumed()) {
			refreshData();
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		if (newLocation == null) {
			return;
		}
		// Only the first fix triggers a re-sort, and later fixes just update location for the next
		// showSorted call.
		boolean first = location == null;
		location = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
		// 第一次得到位置时按距离重新排序
		if (first && !refreshing && dataList != null && !dataList.isEmpty()) {
			showSorted();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Header rows yield objects that are not customers, so clicks on them are ignored.
		if (!(item instanceof FenJiuKhdaVo)) {
			return;
		}
		Intent intent = new Intent(getActivity(), KhDaShowActivity.class);
		// The chosen customer is passed under the key data.
		intent.putExtra("data", (FenJiuKhdaVo) item);
		startActivity(intent);
	}
}
