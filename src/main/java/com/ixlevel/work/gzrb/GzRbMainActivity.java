/*
 * Shows a paged list of daily work reports for the signed-in user or, in "xsgz" mode, for another
 * user given by the "username" extra. The view lookups and `dao` must exist before `initLogic`
 * runs. Pages for the signed-in user come from the local `GzRbDao` cache first and from the server
 * when the cache has no such page. Server pages are written back to that cache only when the
 * reports are the user's own. The `page` field is shared by every loader: it holds the number of
 * the last page shown, and each loader raises it before reading and lowers it again when nothing
 * arrives.
 */
package com.ixlevel.work.gzrb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.im.ui.ChatActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.gzrb.adapter.GzRbAdapter;
import com.ixlevel.work.gzrb.db.GzRbDao;
import com.ixlevel.work.gzrb.domain.GzRbServierData;
import com.ixlevel.work.gzrb.domain.GzRbVo;
import com.ixlevel.work.gzrb.parser.GzRbServerParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

@Deprecated
public class GzRbMainActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Button addButton;
	private XListView listView;
	private TextView emptyView;// 没有数据时显示
	private GzRbAdapter adapter;
	/**
	 * Number of the last page shown; 0 means none yet, so the next page read is always `page + 1`.
	 */
	private int page = 0;
	private List<GzRbVo> reports;
	/**
	 * Set to true while a server request is running; `onRefresh` and `onLoadMore` ignore pulls
	 * while it is set.
	 */
	private boolean loading = false;
	private GzRbDao dao;

	private ImageView avatarView;
	private TextView nameView;
	private TextView phoneView;
	private ImageView chatButton;

	private boolean subordinateMode = false; // 查看下属工作日报
	private String userName;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DAO is opened in `initViews` and closed here, so it must not be used after this
		// point.
		dao.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			startActivityForResult(new Intent(context, GzrbAddActivity.class),
					0);
			break;
		case R.id.btn_chat:
			// The header's chat button opens a chat with the viewed user, except when that user is
			// the signed-in user.
			if (userName.equals(BaseApplication.getInstance().getUserName())) {
				ToastUtils.show(getApplicationContext(), "不能和自己聊天");
			} else {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userName);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the add button; only a confirmed result reloads from page 1 so
		// that the new report appears.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			loadServerData(true, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		userName = getIntent().getStringExtra("username");
		subordinateMode = getIntent().getBooleanExtra("xsgz", false);
		// With no "username" extra the screen shows the signed-in user's own reports, and the add
		// button stays visible.
		if (TextUtils.isEmpty(userName)) {
			userName = BaseApplication.getInstance().getUserName();
		} else {
			if (!userName.equals(BaseApplication.getInstance().getUserName())) {
				addButton.setVisibility(View.GONE);
			}
		}
		User user = (User) BaseApplication.getInstance().getContactList().get(userName);
		// The contact list may not hold the signed-in user, so the current user object is used
		// instead.
		if (user == null && userName.equals(BaseApplication.getInstance().getUserName())) {
			user = BaseApplication.getInstance().getCurrentUser();
		}

		if (subordinateMode) {
			// In subordinate mode the header needs a user object, so a bare one carrying only the
			// name is made when none is known.
			if (user == null) {
				user = new User();
				user.setName(userName);
			}
			addHeader(user);
		}

		if (subordinateMode && !userName.equals(BaseApplication.getInstance().getUserName())) {
			loadServerData(true, true);
		} else {
			// Tries cached page 1 first. If it is empty, `page` goes back to 0 and the server
			// fetch raises it to 1 again.
			String pageLocalData = dao.loadPage(++page);
			if (TextUtils.isEmpty(pageLocalData)) {
				page--;
				loadServerData(true, true);
			} else {
				loadLocalData(pageLocalData);
			}
		}
	}

	private void loadLocalData(String localData) {
		LogUtils.debug("GzRbMainActivity", "本地数据");
		GzRbServerParser parser = new GzRbServerParser();
		try {
			GzRbServierData gzRbServierData = parser.parseData(localData);
			List<GzRbVo> gzrb = gzRbServierData.getData();
			// The parsed `hasNext` flag decides whether pulling up to load more stays enabled.
			if (gzRbServierData.isHasNext()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			if (adapter == null) {
				reports = gzrb;
				adapter = new GzRbAdapter(context, reports);
				listView.setAdapter(adapter);
			} else {
				// A cached page is only read while no server load runs, so it is appended to
				// what is shown.
				reports.addAll(gzrb);
				adapter.addData(gzrb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dismissProgressDialog();
		// Whether or not parsing failed, the empty text and the list swap visibility by the
		// current `reports`, and the pull animations are stopped.
		if (reports == null || reports.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		listView.stopRefresh();
		listView.stopLoadMore();
		loading = false;
	}

	private void addHeader(User user) {
		View header = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.gzrb_head_layout, null);
		avatarView = (ImageView) header.findViewById(R.id.iv_avatar);
		nameView = (TextView) header.findViewById(R.id.tv_name);
		phoneView = (TextView) header.findViewById(R.id.tv_phone);
		chatButton = (ImageView) header.findViewById(R.id.btn_chat);
		chatButton.setOnClickListener(this);
		nameView.setText(user.getName());
		phoneView.setText(TextUtils.isEmpty(user.getF_dept()) ? "" : user
				.getF_dept());
		String headPath = user.getF_Head();
		if (!TextUtils.isEmpty(headPath)) {
			// The user's head path is appended to the server base to form the avatar URL.
			// `imageOptions` must already be built by `initViews`.
			String headUrl = "http://www.office.example/oa" + headPath;
			ImageLoader.getInstance().displayImage(headUrl, avatarView,
					imageOptions);
		}
		// The header is added to the list rather than placed above it, so it scrolls with the
		// reports.
		listView.addHeaderView(header);
	}

	private void loadServerData(boolean showDialog, boolean refresh) {
		final int shownPage = page;
		if (refresh) {
			// A refresh resets the counter, so the request below asks for page 1; a load-more asks
			// for `page + 1`.
			page = 0;
		}
		LogUtils.debug("GzRbMainActivity", "服务器数据");
		loading = true;
		RequestParams params = new RequestParams();
		params.put("msid", userName);
		params.put("page", ++page);
		// Each request asks for 10 reports per page, for the user in `msid`.
		params.put("size", 10);
		RequestVo requestVo = new RequestVo(
				getString(R.string.get_day_work_report), params,
				new GzRbServerParser());
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object object, int requestCode) {
				handleResponse((GzRbServierData) object, requestCode);
			}

			public void handleResponse(GzRbServierData data, int requestCode) {
				switch (requestCode) {
				// Code -3 lowers `page` but still goes on to handle any data given. Code 1 keeps
				// the page. Any other code rolls the page back and only resets the views.
				case -3:
					page--;
					break;
				case 1:
					break;
				default:
					page = refresh ? shownPage : page - 1;
					finishLoading();
					return;
				}

				if (data != null) {
					List<GzRbVo> gzrb = data.getData();
					if (data.isHasNext()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					if (adapter == null) {
						reports = gzrb;
						adapter = new GzRbAdapter(context, reports);
						listView.setAdapter(adapter);
						// 缓存数据
						if (!subordinateMode
								|| userName.equals(BaseApplication.getInstance().getUserName())) {
							if (gzrb != null && !gzrb.isEmpty()) {
								cachePage(page, data.getResult());
							}
						}
					} else {
						// A refresh replaces the list, then clears the cache and stores the new
						// page 1, so no stale later pages remain behind it.
						if (refresh) {
							reports = gzrb;
							adapter.setData(reports);

							// 清空缓存并添加数据，不能提取至用户判断之外，否则，查看其他下属数据时缓存数据会被清空
							if (!subordinateMode
									|| userName.equals(BaseApplication.getInstance()
											.getUserName())) {
								clearAllCache();
								// 缓存数据
								if (gzrb != null && !gzrb.isEmpty()) {
									cachePage(page, data.getResult());
								}
							}
						} else {
							// A load-more appends. For example, with pages 1 and 2 shown, this
							// stores the returned page 3 under number 3.
							adapter.addData(gzrb);
							if (!subordinateMode
									|| userName.equals(BaseApplication.getInstance()
											.getUserName())) {
								if (gzrb != null && !gzrb.isEmpty()) {
									cachePage(page, data.getResult());
								}
							}
						}
					}
				}

				finishLoading();
			}
		}, showDialog, "正在加载数据...");
	}

	protected void finishLoading() {
		dismissProgressDialog();
		if (this.reports == null || this.reports.isEmpty()) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.emptyView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}

		listView.stopRefresh();
		listView.stopLoadMore();
		// Unlike `loadLocalData`, this also stamps the refresh time shown in the pull header.
		listView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm"));
		loading = false;
	}

	@Override
	protected void loadData() {
		// Wires the click and pull listeners onto views that `initListeners` has already looked
		// up.
		this.addButton.setOnClickListener(this);
		this.listView.setXListViewListener(this);
	}

	@Override
	protected void initListeners() {
		this.addButton = (Button) findViewById(R.id.btn_add);
		this.listView = (XListView) findViewById(R.id.listview);
		this.emptyView = (TextView) findViewById(R.id.tv_msg);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.gzjh_main_activity_layout);
		// Avatar display options: a placeholder while loading or when the URL is empty, a failure
		// image on error, and memory and disk caching.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.url_image_loading)
				.showImageForEmptyUri(R.drawable.url_image_loading)
				.showImageOnFail(R.drawable.url_image_failed).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		dao = new GzRbDao(getApplicationContext());
	}

	// ------------------- XListView的Listen回调 ---------------------
	@Override
	public void onRefresh() {
		// With no network, the toast is shown and `finishLoading` stops the pull animation that
		// the user started.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
			finishLoading();
			return;
		}
		if (loading)
			return;
		loadServerData(false, true);
	}

	@Override
	public void onLoadMore() {
		if (loading) {
			listView.stopLoadMore();
			return;
		}
		// Another user's reports are never cached, so load-more always goes to the server for
		// them.
		if (subordinateMode && !userName.equals(BaseApplication.getInstance().getUserName())) {
			loadServerData(false, false);
		} else {
			// For own reports, the next cached page is tried first. For example, with `page` at 2
			// and no cached page 3, `page` drops back to 2 and the server fetch requests page 3.
			String pageLocalData = dao.loadPage(++page);
			if (TextUtils.isEmpty(pageLocalData)) {
				page--;
				// Without a network the toast is shown and the method returns, leaving `page`
				// unchanged.
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					ToastUtils.show(getApplicationContext(),
							com.hyphenate.easeui.R.string.network_unavailable);
					listView.stopLoadMore();
					return;
				}
				loadServerData(false, false);
			} else {
				loadLocalData(pageLocalData);
			}
		}
	}

	private void cachePage(int page, String pageData) {
		// An existing cached page is never overwritten here; only `clearAllCache` on refresh makes
		// room for new content.
		if (!dao.hasPage(page)) {
			dao.savePage(page, pageData);
		}
	}

	private void clearAllCache() {
		dao.clearAll();
	}
}
