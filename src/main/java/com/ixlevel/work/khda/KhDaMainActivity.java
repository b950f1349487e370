/*
 * Shows the signed-in user's customer records in a pull-to-refresh list ordered by distance from
 * the device, with a search filter and entry points for adding or editing a record. Customer types
 * come from KhLxDao and the network into the static khLxMap. Customer records come from
 * CustomerCache, or from the network when the cache is empty. Sorting runs on a DataSortThread
 * only once a location is known, either the last fix or a later onLocationUpdate. The thread then
 * posts message 1 to uiHandler, which rebuilds the adapter and ends the refresh through
 * finishLoading. The flags sortPending, dataDirty and refreshing are shared by the UI thread,
 * the sort thread and the network callbacks.
 */
package com.ixlevel.work.khda;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ActionItem;
import com.ixlevel.widget.TitlePopup;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.adapter.KhDaDataProvider;
import com.ixlevel.work.khda.adapter.KhDaListAdapter;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhDaDao;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhDaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.loopj.android.http.RequestParams;
import com.xjh.location.LocationService;
import com.xjh.location.listener.LocationCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 客户档案查询页面
 */
public class KhDaMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, LocationCallback, Runnable {

	// ----------------- 视图模块
	private Button newContactButton;
	private XListView listView;
	private ImageButton searchClearButton;
	private EditText searchEditText;
	private TextView msgTextView;
	private KhDaListAdapter khDaAdapter;
	private TitlePopup titlePopup;

	// ----------------- 数据模块
	private List<KhDaVo> khDaList;
	private KhDaDataProvider khDaDataProvider;
	private KhDaDao khDaDao;
	/**
	 * Last known position used as the sort origin; it is replaced on every non-null
	 * onLocationUpdate, so a sort started later uses the newer fix.
	 */
	private LatLng currentLatLng;
	private KhLxDao khLxDao;
	/**
	 * Static and keyed by KhLxVo.id, so a later entry with the same id replaces the earlier one;
	 * nothing here clears it, so entries persist across visits to this screen.
	 */
	public static HashMap<String, KhLxVo> khLxMap = new HashMap<>();
	private SharedPreferences functionConfigPrefs;
	/**
	 * List the sort thread reads and replaces and that uiHandler hands to the adapter; it is
	 * assigned before message 1 is posted, so the handler sees the sorted list.
	 */
	private List<FenJiuKhdaVo> fenJiuKhdaList;

	// ------------------ 逻辑模块
	// 排序标记，是否需要排序的标记
	private boolean sortPending = true;
	// 数据是否更新
	private boolean dataDirty = false;
	// 记录是否正在刷新
	private boolean refreshing = true;
	// Lets only one DataSortThread run at a time
	private final Object sortLock = new Object();
	// Guards fenJiuKhdaList and dataDirty between the UI thread and DataSortThread
	private final Object dataLock = new Object();
	// 客户拜访功能是否开放
	private boolean khbfEnabled = false;
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_new_contact:
			startActivityForResult(new Intent(context,
					KhdaAddOrUpdateActivity.class).putExtra("type",
							2), 1);

			break;
		case R.id.search_clear:
			// Clearing the text fires the TextWatcher below, which resets the filter and hides
			// this button.
			searchEditText.getText().clear();
			break;
		}
	}

	/**
	 * 返回监听
	 * 
	 */
	@Override
	public void back(View view) {
		exitActivity();
	}

	/**
	 * Fills khLxMap from the local database first, then either sorts the cached customers straight
	 * away or falls back to loading types and customers from the network.
	 */
	@Override
	protected void initLogic() {
		// add action item
		titlePopup.addAction(new ActionItem(this, "手动填写",
				R.drawable.addkhda_sx));
		titlePopup.addAction(new ActionItem(this, "拍照扫描",
				R.drawable.addkhda_pz));
		titlePopup.addAction(new ActionItem(this, "图片扫描",
				R.drawable.addkhda_sm_));
		if (khDaDao == null) {
			khDaDao = new KhDaDao(getApplicationContext());
		}
		khLxDao = new KhLxDao(getApplicationContext());
		List<KhLxVo> tempTypeList = khLxDao.findAll();
		for (KhLxVo vo : tempTypeList) {
			khLxMap.put(vo.id, vo);
		}
		// 直接从缓存中读取
		fenJiuKhdaList = CustomerCache.getInstance().getCustomers();
		// A non-empty cache skips the network; dataDirty is cleared so the sort thread does not
		// write the same list back to CustomerCache.
		if (fenJiuKhdaList != null && fenJiuKhdaList.size() > 0) {
			dataDirty = false;
			showProgressDialog("正在智能排序...");
			Location loc = LocationService.getInstance(getContext()).getLastLocation();
			// With no last fix, sortPending stays true, so the first onLocationUpdate starts the
			// sort instead.
			if (loc == null) {
				showLocationTip();
			} else {
				currentLatLng = new LatLng(loc.getLatitude(), loc
						.getLongitude());
				new DataSortThread().start();
				sortPending = false;
			}
		} else {
			// 如果缓存中没有，从网络上获取
			loadKhLxList(true);
		}
	}

	/**
	 * 加载客户类型
	 */
	private void loadKhLxList(final boolean showProgress) {
		// Response codes: 1 stores the types and moves on to customers; -3 (no types) still loads
		// customers but also shows the message view and ends the refresh; any other code ends the
		// refresh and shows a toast.
		RequestParams requestParams = new RequestParams();
		requestParams.put("msid", BaseApplication.getInstance().getLoginName());
		requestData(new RequestVo(getString(R.string.getkhlx), requestParams,
				new KhLxParser()),
				new DataCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void processData(Object object, int what) {
						onKhLxLoaded((List<KhLxVo>) object, what);
					}

					public void onKhLxLoaded(List<KhLxVo> list, int what) {
						switch (what) {
						case 1:
							if (list != null) {
								if (khLxDao == null) {
									khLxDao = new KhLxDao(getApplicationContext());
								}
								khLxDao.saveAll(list);
								for (KhLxVo vo : list) {
									khLxMap.put(vo.id, vo);
								}
							}
							loadKhDaList(showProgress);
							break;
						case -3:
							// 如果无客户类型
							loadKhDaList(showProgress);
							listView.setVisibility(View.GONE);
							msgTextView.setVisibility(View.VISIBLE);
							finishLoading();
							break;
						default:
							finishLoading();
							ToastUtils.showToast(getApplicationContext(),
									"获取数据失败");
							break;
						}
					};
				} , showProgress, "正在加载数据");
	}

	/**
	 * 加载客户档案数据
	 *
	 * @param showProgress
	 *            是否显示进度
	 */
	private void loadKhDaList(final boolean showProgress) {
		// Marks the incoming list as fresh, so DataSortThread saves it to CustomerCache before
		// re-reading and sorting it.
		dataDirty = true;
		RequestParams requestParams = new RequestParams();
		requestParams.put("login", BaseApplication.getInstance()
				.getLoginName());
		requestData(new RequestVo(
				"/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx",
				requestParams, KhdaParser.getInstance()),
				new DataCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void processData(Object object, int what) {
						onKhDaLoaded((List<FenJiuKhdaVo>) object, what);
					}

					public void onKhDaLoaded(List<FenJiuKhdaVo> list, int what) {
						// A failed request keeps the rows already shown.
						if (what == 1 || what == -3) {
							synchronized (dataLock) {
								fenJiuKhdaList = list;
								dataDirty = true;
							}
						}
						// Code 1 starts the distance sort, or leaves sortPending set until a
						// location arrives; code -3 binds the list unsorted and ends the refresh;
						// any other code shows a toast and ends the refresh.
						switch (what) {
						case 1:
							if (showProgress)
								showProgressDialog("正在为处理数据...");
							Location loc = LocationService.getInstance(getApplicationContext()).getLastLocation();
							if (loc == null) {
								showLocationTip();
							} else {
								currentLatLng = new LatLng(loc.getLatitude(), loc
										.getLongitude());
								new DataSortThread().start();
								sortPending = false;
							}
							break;
						case -3:
							khDaAdapter = new KhDaListAdapter(context, fenJiuKhdaList, false);
							listView.setAdapter(khDaAdapter);
							finishLoading();
							break;
						default:
							ToastUtils.showToast(getApplicationContext(),
									"获取数据失败");
							finishLoading();
							break;
						}
					}
				}, showProgress, "正在加载客户档案...");
	}

	/**
	 * Uses views assigned in initListeners, so that method must have run first.
	 */
	@Override
	protected void loadData() {
		newContactButton.setOnClickListener(this);
		searchClearButton.setOnClickListener(this);
		registerForContextMenu(listView);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The filter exists only after a list has been bound; until then typing only
				// toggles the clear button.
				if (khDaAdapter != null) {
					khDaAdapter.getSearchFilter().filter(s);
				}
				// INVISIBLE rather than GONE keeps the button's space in the search bar, so the
				// text field does not shift.
				if (s.length() > 0) {
					searchClearButton.setVisibility(View.VISIBLE);
				} else {
					searchClearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Only pull-to-refresh is used; onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// 设置Item中的点击监听事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Menu items are matched by their titles, so these strings must match the ones
				// added in initLogic.
				if ("手动填写".equals(item.mTitle)) {
					startActivityForResult(new Intent(context,
							KhdaAddOrUpdateActivity.class).putExtra("type",
									2), 1);
				} else if ("拍照扫描".equals(item.mTitle)) {
					takePhoto();
				} else if ("图片扫描".equals(item.mTitle)) {
					pickPhoto();
				}
			}
		});
	}


	/**
	 * Kept in a field because the camera returns no path; onActivityResult reads it for request
	 * code 2.
	 */
	private String photoPath;

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The file name is the current time in milliseconds, for example <storage
		// dir>/<millis>.jpg, so each capture gets a new file.
		photoPath = DeviceUtils2.getStorageDir(BaseApplication.getInstance()).getPath()
				+ File.separator + System.currentTimeMillis() + ".jpg";
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The com.android.camera package is forced only when it has a launch intent and
		// CameraLauncher.isVivo is false; otherwise any camera app may handle the intent.
		if (!CameraLauncher.isVivo) {
			// 优先使用系统相机应用
			if (getPackageManager().getLaunchIntentForPackage(
					"com.android.camera") != null) {
				takePictureIntent.setPackage("com.android.camera");
			}
		}
		takePictureIntent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		startActivityForResult(takePictureIntent, 2);
	}

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		// The result comes back with request code 0 and is resolved to a file path in
		// onActivityResult.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(
					Intent.createChooser(photoPickerIntent, "请选择"), 0);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(getApplicationContext(), "请安装一个图库");
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Positions 0 and 1 get no menu; onContextItemSelected subtracts 2 to get the data index,
		// so list position 5 maps to item 3.
		if (position > 1) {
			menu.add(0, 0, 0, "编辑");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		FenJiuKhdaVo info = khDaAdapter.getItem(position - 2);
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(context,
					KhdaAddOrUpdateActivity.class);
			intent.putExtra("dataVo", info);// 设置对象
			intent.putExtra("type", 3);
			startActivityForResult(intent, 1);
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:// 从相册选择图片
			if (intent == null) {
				return;
			}
			// Resolves the picked content URI to a file path by reading the MediaStore DATA column
			// of the first row.
			Uri photoUri = intent.getData();
			String filePath = null;
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, pojo,
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(pojo[0]);
						filePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			recognizePhoto(filePath);
			break;
		case 1:
			// Request code 1 is the add or edit form; a successful save triggers a full reload
			// through onRefresh.
			onRefresh();
			break;
		case 2:// 拍照
			recognizePhoto(photoPath);
			break;
		}
	}

	/**
	 * 解析图片
	 * 
	 * @param imagePath
	 *            图片路径
	 */
	private void recognizePhoto(String imagePath) {
		// An empty path shows a toast; otherwise it shows a progress dialog and logs the path.
		if (TextUtils.isEmpty(imagePath)) {
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
		} else {
			showProgressDialog("正在解析...");
			LogUtils.logError("KhDaMainActivity", "图片路径：" + imagePath);
		}
	}

	/**
	 * Besides finding views, this builds the search header, which loadData later wires up.
	 */
	@Override
	protected void initListeners() {
		newContactButton = (Button) findViewById(R.id.iv_new_contact);
		listView = (XListView) findViewById(R.id.listview);
		msgTextView = (TextView) findViewById(R.id.tv_msg);
		addSearchHeader();
	}

	/**
	 * 添加头部视图
	 */
	private void addSearchHeader() {
		View headerSearch = LayoutInflater.from(context).inflate(
				R.layout.search_bar, null);
		searchEditText = (EditText) headerSearch.findViewById(R.id.query);
		searchClearButton = (ImageButton) headerSearch
				.findViewById(R.id.search_clear);
		// The search bar becomes a list header, which shifts the data positions seen by the
		// context menu.
		listView.addHeaderView(headerSearch);
	}

	@Override
	protected void initViews() {
		// The location callback registered below is removed in onDestroy.
		setContentView(R.layout.khda_find_activity_layout);
		// 监听位置
		LocationService.getInstance(getApplicationContext()).addCallback(this);
		// 实例化标题菜单列表
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Preferences are per user, named "<login>_functionConfig"; function_khbf defaults to
		// false and is passed to the detail screen as hasKhbf.
		functionConfigPrefs = getSharedPreferences(BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
		khbfEnabled = functionConfigPrefs.getBoolean("function_khbf", false);
	}

	/**
	 * 显示定位Tip
	 */
	private void showLocationTip() {
		// Only calls CacheUtils.pauseLocationService; no tip view is shown here.
		CacheUtils.pauseLocationService(getApplicationContext());
	}
	
	/**
	 * Runs off the UI thread. When dataDirty is set it saves the current list to CustomerCache,
	 * then re-reads the cache, sorts it by distance from currentLatLng and posts message 1 unless a
	 * newer list arrived meanwhile.
	 */
	private class DataSortThread extends Thread {

		@Override
		public void run() {
			super.run();
			synchronized (sortLock) {
				List<FenJiuKhdaVo> list;
				boolean dirty;
				synchronized (dataLock) {
					list = fenJiuKhdaList;
					// Returns without posting, so the progress dialog and refresh stay up until
					// another path ends them.
					if (list == null) {
						return;
					}
					dirty = dataDirty;
					// Cleared before the save, so a list that arrives meanwhile marks it again
					// and is written to the cache by its own sort.
					dataDirty = false;
				}
				// 如果数据有变化，更新数据库
				if (dirty) {
					CustomerCache.getInstance().saveCustomers(list);
				}
				// Re-reading the cache means the sort always runs on what CustomerCache holds,
				// whether or not a save just happened.
				list = CustomerCache.getInstance().getCustomers();
				list = DeviceUtils2.sortFenJiuKhdaByDistance(list, currentLatLng);
				synchronized (dataLock) {
					// A newer list arrived during the sort; the sort started for it posts instead.
					if (dataDirty) {
						return;
					}
					fenJiuKhdaList = list;
				}
				uiHandler.sendEmptyMessage(1);
			}
		}

	}

	@Override
	public void onLocationUpdate(Location location) {
		if (location != null) {
			currentLatLng = new LatLng(location.getLatitude(), location
					.getLongitude());
		}
		// Starts at most one deferred sort: sortPending is set initially and again by onRefresh,
		// and cleared when a thread starts.
		if (sortPending) {
			new DataSortThread().start();
			sortPending = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationService.getInstance(getApplicationContext()).removeCallback(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// getItemAtPosition accounts for the header rows, so no offset is applied here, unlike in
		// the context menu.
		FenJiuKhdaVo vo = (FenJiuKhdaVo) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(context, KhDaShowActivity.class);
		intent.putExtra("data", vo);
		intent.putExtra("hasKhbf", khbfEnabled);
		startActivity(intent);
	}

	/**
	 * Same save, re-read, sort and post sequence as DataSortThread, but for khDaList stored
	 * through KhDaDao; it does nothing while khDaList is null.
	 */
	@Override
	public void run() {
		if (khDaList == null) {
			return;
		}
		if (khDaDao == null) {
			khDaDao = new KhDaDao(getApplicationContext());
		}
		if (dataDirty) {
			khDaDao.saveAll(khDaList);
		}
		khDaList = khDaDao.findAll();
		khDaList = DeviceUtils2.sortKhDaByDistance(khDaList, currentLatLng);
		uiHandler.sendEmptyMessage(1);
		dataDirty = false;
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * refreshing starts out true, so pull-to-refresh is ignored until the first finishLoading
	 * clears it.
	 */
	@Override
	public void onRefresh() {
		// 如果正在刷新
		if (refreshing) {
			return;
		}
		// 如果无网络
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(getApplicationContext(),
					com.hyphenate.easeui.R.string.network_unavailable);
			// Stops the pull animation; refreshing is cleared so a later pull can try again.
			listView.stopRefresh();
			refreshing = false;
			return;
		}
		// sortPending lets a later location update sort if no fix exists yet, and dataDirty makes
		// the sort thread save the fresh list; the reload runs without a progress dialog.
		sortPending = true;
		dataDirty = true;
		refreshing = true;
		loadKhLxList(false);
	}

	/**
	 * 刷新完成
	 */
	public void finishLoading() {
		// Ends both the initial load and a pull-to-refresh, showing the list only when it has at
		// least one record.
		dismissProgressDialog();
		if (fenJiuKhdaList != null && fenJiuKhdaList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			msgTextView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			msgTextView.setVisibility(View.VISIBLE);
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		// Shown as the last refresh time, for example 03-07 14:05.
		listView.setRefreshTime(DateUtils.formatCurrentTime("MM-dd HH:mm"));
		refreshing = false;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views posted from DataSortThread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 1:
				listView.setVisibility(View.VISIBLE);
				msgTextView.setVisibility(View.GONE);
				khDaAdapter = new KhDaListAdapter(context, fenJiuKhdaList, false);
				listView.setAdapter(khDaAdapter);
				finishLoading();
				break;
			// Codes 3 and 1000 act the same: they show a toast and open the manual entry form with
			// request code 1.
			case 3:
				ToastUtils.showToast(getApplicationContext(), "解析失败");
				startActivityForResult(new Intent(context,
						KhdaAddOrUpdateActivity.class).putExtra("type",
								2), 1);
				break;
			case 1000:
				ToastUtils.showToast(getApplicationContext(), "解析失败");
				startActivityForResult(new Intent(context,
						KhdaAddOrUpdateActivity.class).putExtra("type",
								2), 1);
				break;
			}
		};
	};

}
