/*
 * Shows a paged list of visit records in one of two modes picked by the launching intent. With
 * type 1 it lists records for a user name, fetched by "msid", under a user header. Otherwise it
 * lists records for one customer object, page by page by id. In customer mode each page is first
 * looked up in the KhBfDao cache by customer id and page number, falling back to the server, and
 * successful server pages are written back to the cache. The page counter, refreshing flag,
 * dataList and adapter are shared by the local and server paths, and the list's pull-to-refresh,
 * load-more and add-screen result all re-enter these loaders.
 */
package com.ixlevel.work.khbf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.ixlevel.work.khbf.adapter.KhbfAdapter;
import com.ixlevel.work.khbf.parser.KhbfParser;
import com.ixlevel.work.khbf.db.KhBfDao;
import com.ixlevel.work.khbf.domain.KhbfDataVo;
import com.ixlevel.work.khbf.domain.KhbfServierData;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class KhBfFindActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listView;
    private TextView emptyView;

    private FenJiuKhdaVo khdaVo;
    private KhbfAdapter adapter;
    /**
     * The list last given to the adapter at creation or through setData; appended pages go only to
     * the adapter, and finishLoading reads this field only to choose between the list and the
     * empty view.
     */
    private List<KhbfDataVo> dataList;

    /**
     * Sent as "size" only in customer mode; the msid request carries no paging parameters.
     */
    private final int pageSize = 10;
    /**
     * Number of the last page shown. Loaders pre-increment it before a lookup and decrement it
     * when nothing came back, so after page 1 a load-more asks for page 2.
     */
    private int page = 0;
    /**
     * Set true when a server request starts and cleared once results or failures are handled;
     * loadLocalData reads it to choose between replacing and appending rows.
     */
    private boolean refreshing = false;

    private int type = 0;    // 0客户拜访详情;1销售拜访记录(个人拜访记录)
    private String userName;    // 只当type=1时有效
    private KhBfDao dao;

    private Button addButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_find_activity_layout);
        dao = new KhBfDao(getApplicationContext());
        // Options for the header avatar; RGB_565 uses two bytes per pixel instead of four, and
        // EXACTLY scales the decoded image to the target view size.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.url_image_loading)
                .showImageForEmptyUri(R.drawable.url_image_loading)
                .showImageOnFail(R.drawable.url_image_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        addButton = (Button) findViewById(R.id.btn_add);
        listView = (XListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected void loadData() {
        listView.setXListViewListener(this);
        addButton.setOnClickListener(this);
    }

    private DisplayImageOptions imageOptions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // khdaVo is only assigned in customer mode; the INT_ADD request code makes
                // onActivityResult refresh the list when the add screen returns RESULT_OK.
                Intent intent = new Intent(context, KhbfAddActivity.class);
                intent.putExtra("data", khdaVo);
                startActivityForResult(intent, INT_ADD);
                break;
            case R.id.btn_chat:
                // btn_chat exists only in the header built by showUserHeader, which is added only
                // in type 1 after userName was checked non-empty, so equals is not called on null
                // here.
                if (userName.equals(BaseApplication.getInstance().getLoginName())) {
                    ToastUtils.showToast(getApplicationContext(), "不能和自己聊天");
                } else {
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("userId", userName);
                    startActivity(intent);
                }
                break;

        }

    }

    private TextView titleView;

    @Override
    public void back(View v) {
        exitActivity();
    }

    // 根据启动参数加载数据
    @Override
    protected void initLogic() {
        // A missing "type" extra defaults to 0 and selects customer mode.
        type = getIntent().getIntExtra("type", 0);
        userName = getIntent().getStringExtra("username");
        String orgName = getIntent().getStringExtra("name");
        if (1 == type) {
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.showToast(getApplicationContext(), "操作错误！");
                exitActivity();
                return;
            }
            // 根据用户名在服务器端获取并请求数据
            titleView.setText(orgName != null ? orgName + "的客户拜访记录" : userName + "的客户拜访记录");
            // The header user is resolved from the cached user map, then from the stored current
            // user when the name is the login name, and finally as a bare User carrying only the
            // name so the header still shows something.
            User user = BaseApplication.getInstance().getUserMap().get(userName);
            if (user == null && userName.equals(BaseApplication.getInstance().getLoginName())) {
                user = BaseApplication.getInstance().loadCurrentUser();
            }
            if (user == null) {
                user = new User();
                user.setName(userName);
            }
            showUserHeader(user);
            loadServerDataByMsid(true, true);
        } else {
            khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
            if (khdaVo == null) {
                ToastUtils.showToast(getApplicationContext(), "对象未找到！");
                exitActivity();
                return;
            }
            // 根据客户ID在服务器端获取并请求数据
            // 优先从本地获取,本地没有则访问网络
            String result = dao.findResult(khdaVo.getId(), ++page);
            if (TextUtils.isEmpty(result)) {
                --page;
                loadServerDataByKhid(true, true);
            } else {
                loadLocalData(result);
            }
        }
    }

    private void showUserHeader(User user) {
        // The header is added to the list, so it scrolls with the rows and sits at position 0 of
        // the list's items.
        View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gzrb_head_layout, null);
        ImageView avatar = (ImageView) headView.findViewById(R.id.iv_avatar);

        ImageView chatButton = (ImageView) headView.findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(this);

        TextView tvUserName = (TextView) headView.findViewById(R.id.tv_name);
        tvUserName.setText(user.getName());
        TextView tvPhone = (TextView) headView.findViewById(R.id.tv_phone);
        // The second text line shows the department, or stays empty when none is set.
        tvPhone.setText(TextUtils.isEmpty(user.getF_dept()) ? "" : user.getF_dept());
        String url = user.getF_Head();
        if (!TextUtils.isEmpty(url)) {
            // The avatar path is treated as relative and prefixed with the server base; when it is
            // empty the image view keeps its layout default.
            url = "http://www.oa-host.example/oa" + url;

            ImageLoader.getInstance().displayImage(url, avatar, imageOptions);
        }
        listView.addHeaderView(headView);
    }

    /**
     * Parses cached JSON with the same parser the server requests use, so a cached page renders
     * exactly like a fresh one. Because the local load-more path never sets refreshing, cached
     * pages after the first are appended; an exception is only printed.
     */
    private void loadLocalData(String json) {
        LogUtils.logDebug("KhBfFindActivity", "本地数据");
        KhbfParser parser = new KhbfParser();
        KhbfServierData servierData;
        try {
            servierData = parser.parse(json);
            List<KhbfDataVo> dataList1 = servierData.getData();
            // An empty cached page shows the empty view, then finishLoading re-shows the list
            // if dataList already holds rows.
            if (dataList1 == null || dataList1.size() <= 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                finishLoading();
                return;
            }

            // Load-more is offered only while the page reports more data, so the footer disappears
            // after the last page.
            if (servierData.isHasNext()) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            if (adapter == null) {
                adapter = new KhbfAdapter(context, dataList1, type == 1);
                listView.setAdapter(adapter);
                dataList = dataList1;
            } else {
                if (refreshing) {
                    dataList = dataList1;
                    adapter.setData(dataList);
                } else {
                    adapter.addData(dataList1);
                }
            }
            dismissProgressDialog();
            listView.stopRefresh();
            listView.stopLoadMore();
            refreshing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all records for userName in one request with no page or size parameters; isRefresh
     * only resets the page counter, which this method never increments.
     */
    private void loadServerDataByMsid(boolean dialog, final boolean isRefresh) {
        if (isRefresh) {
            page = 0;
        }
        refreshing = true;
        RequestParams rp = new RequestParams();
        rp.put("msid", userName);
        RequestVo requestVo = new RequestVo(getString(R.string.get_khbf_by_msid), rp, new KhbfParser());
        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object paramObject, int resultCode) {
                KhbfServierData servierData = (KhbfServierData) paramObject;
                handleResult(servierData, resultCode);
            }

            // Worked case: with page 2 requested and result code 0, page returns to 1 and the rows
            // on screen stay untouched, so the next load-more asks for page 2 again.
            public void handleResult(KhbfServierData servierData, int resultCode) {
                // 请求失败时回退页码; -3 时仍处理返回的数据
                if (resultCode != -3) {
                    if (resultCode != 1) {
                        --page;
                        finishLoading();
                        return;
                    }
                } else {
                    --page;
                }
                if (servierData != null) {
                    List<KhbfDataVo> dataList1 = servierData.getData();
                    // An empty response hides the list, but finishLoading re-shows it when
                    // dataList from earlier pages is non-empty, so the empty view appears only
                    // when nothing has loaded yet.
                    if (dataList1 == null || dataList1.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        finishLoading();
                        return;
                    }
                    if (servierData.isHasNext()) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    // The first page with rows creates the adapter; after that isRefresh decides
                    // between replacing and appending.
                    if (adapter == null) {
                        adapter = new KhbfAdapter(context, dataList1, type == 1);
                        listView.setAdapter(adapter);
                        dataList = dataList1;
                    } else {
                        if (isRefresh) {
                            dataList = dataList1;
                            adapter.setData(dataList);
                        } else {
                            adapter.addData(dataList1);
                        }
                    }
                } else {
                    // A null result with no adapter yet shows the empty view; with an adapter the
                    // current rows are kept.
                    if (adapter == null) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                finishLoading();
            }

        }, dialog, "正在加载数据...");
    }

    /**
     * Requests one page for the customer: id, the pre-incremented page and pageSize 10.
     */
    private void loadServerDataByKhid(boolean dialog, final boolean isRefresh) {
        final int lastPage = page;
        if (isRefresh) {
            page = 0;
        }

        refreshing = true;
        LogUtils.logDebug("KhBfFindActivity", "服务器数据");
        RequestParams rp = new RequestParams();
        rp.put("id", khdaVo.getId());
        // Refresh turns page 0 into 1; a load-more after page 3 sends 4.
        rp.put("page", ++page);
        rp.put("size", pageSize);
        RequestVo requestVo = new RequestVo(getString(R.string.get_khbf_by_khid), rp, new KhbfParser());
        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object paramObject, int resultCode) {
                KhbfServierData servierData = (KhbfServierData) paramObject;
                handleResult(servierData, resultCode);
            }

            public void handleResult(KhbfServierData servierData, int resultCode) {
                // 请求失败时回退页码; -3 时仍处理返回的数据
                if (resultCode != -3) {
                    if (resultCode != 1) {
                        page = lastPage;
                        finishLoading();
                        return;
                    }
                } else {
                    --page;
                }
                if (servierData != null) {
                    List<KhbfDataVo> dataList1 = servierData.getData();
                    if (dataList1 == null || dataList1.size() <= 0) {
                        if (resultCode != -3) {
                            --page;
                        }
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        finishLoading();
                        return;
                    }
                    if (servierData.isHasNext()) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    if (adapter == null) {
                        adapter = new KhbfAdapter(context, dataList1, type == 1);
                        listView.setAdapter(adapter);
                        dataList = dataList1;
                        // 保存结果到本地
                        if (type != 1 && dataList1 != null && !dataList1.isEmpty()) {
                            saveResult(khdaVo.getId(), servierData.getResult(), page);
                        }
                    } else {
                        if (isRefresh) {
                            dataList = dataList1;
                            adapter.setData(dataList);
                            // 保存结果到本地
                            if (type != 1) {
                                clearLocalData(khdaVo.getId());
                                if (dataList1 != null && !dataList1.isEmpty()) {
                                    saveResult(khdaVo.getId(), servierData.getResult(), page);
                                }
                            }
                        } else {
                            adapter.addData(dataList1);
                            // 保存结果到本地
                            if (type != 1 && dataList1 != null && !dataList1.isEmpty()) {
                                saveResult(khdaVo.getId(), servierData.getResult(), page);
                            }
                        }
                    }
                } else {
                    if (adapter == null) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                finishLoading();
            }

        }, dialog, "正在加载数据...");
    }

    // 将结果保存本地数据库
    private void saveResult(String khid, String result, int page) {
        // An existing row for the same customer and page is never overwritten; replacement relies
        // on clearLocalData running first.
        if (!dao.exists(khid, page)) {
            long single = dao.insert(khid, result, page);
            System.out.println("保存结果：" + single);
        }
    }

    // 清空本地数据
    private void clearLocalData(String khid) {
        dao.deleteByKhid(khid);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes to the server and shows no progress dialog.
        if (type == 1) {
            loadServerDataByMsid(false, true);
        } else {
            loadServerDataByKhid(false, true);
        }
    }

    @Override
    public void onLoadMore() {
        if (type == 1) {
            loadServerDataByMsid(false, true);
        } else {
            // 优先从本地获取
            final String msg = dao.findResult(khdaVo.getId(), ++page);
            if (TextUtils.isEmpty(msg)) {
                // 本地获取为空,网络获取
                --page;
                // The network check applies only to the server fallback, so cached pages still
                // load offline.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToast(getApplicationContext(),
                            com.hyphenate.easeui.R.string.network_unavailable);
                    listView.stopLoadMore();
                    return;
                }
                loadServerDataByKhid(false, false);
            } else {
                // 本地获取
                Handler handler = new Handler();
                // A cache hit is rendered 500 ms later through a Handler rather than inline; msg
                // is final so the Runnable can capture it.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadLocalData(msg);
                    }
                }, 500);
            }
        }
    }

    /**
     * Common finish for every server response: picks the list or empty view from dataList, closes
     * the dialog, stops both list indicators, stamps the refresh time as "MM-dd HH:mm" and clears
     * refreshing.
     */
    protected void finishLoading() {
        if (dataList != null && !dataList.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        refreshing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Request code for the add screen, matched in onActivityResult.
     */
    private final int INT_ADD = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, so canceled or other results leave the list as it is;
        // only RESULT_OK for INT_ADD reloads page 1.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == INT_ADD) {
                    onRefresh();
                }
                break;

            default:
                break;
        }
    }
}
