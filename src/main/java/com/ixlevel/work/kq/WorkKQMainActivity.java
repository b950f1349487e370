/*
 * Shows one month of attendance records for the signed-in user or, from the "username" and "xsgz"
 * extras, for another user, in a paged pull-to-refresh list. For a user's own records, a month's
 * pages are read first from KqRecordDao, keyed by the title text and page number. The server is
 * asked only when the cache has nothing, and server results are saved back. Paging runs on the
 * shared fields page, loading and calendar: page is raised before each request and lowered on
 * failure. While loading is true, a result replaces the list instead of being appended. Server
 * results come in through processData into onDataLoaded, and cached ones through updateRecords;
 * both end by stopping the list's refresh state and clearing loading.
 */
package com.ixlevel.work.kq;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixlevel.widget.DatePickerDialog;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.kq.adapter.KqRecordAdapter;
import com.ixlevel.work.kq.parser.KqRecordParser;
import com.ixlevel.work.kq.db.KqRecordDao;
import com.ixlevel.work.kq.domain.KqRecordServiceData;
import com.ixlevel.work.kq.domain.KqRecordVo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;
import java.util.List;

/**
 * 考勤
 */

public class WorkKQMainActivity extends BaseActivity implements DataCallback, XListView.IXListViewListener {

    /**
     * 标识考勤是否添加修改等
     */
    public static boolean dataChanged = false;

    /**
     * Built on the first showDatePicker call and then reused. Its confirm listener reloads the
     * chosen month.
     */
    private DatePickerDialog datePicker;
    /**
     * Holds the shown month. Its year and zero-based month feed every request, and the title is
     * built from them.
     */
    private Calendar calendar;
    private Button addContactButton;
    private XListView listView;
    private TextView emptyView;
    private TextView titleView;

    private KqRecordAdapter recordAdapter;
    /**
     * The list last handed to the adapter. It decides whether the empty view or the list is shown.
     */
    private List<KqRecordVo> records;
    /**
     * Sent as "sjhm" in requests and used as the chat target's id. It falls back to the signed-in
     * user's name.
     */
    private String userName;    //考勤记录所属人
    private boolean isSubordinate = false;   //是否来自下属
    /**
     * Writes "kqlx" and "kqsj" of the first record after a full reload into the per-user
     * "_functionConfig" preferences.
     */
    private SharedPreferences.Editor prefsEditor;
    private DisplayImageOptions imageOptions;
    private SharedPreferences prefs;
    /**
     * The last requested page, 1-based. Every path sets it with ++page before reading the cache or
     * the server, so a fresh load asks for page 1.
     */
    private int page;
    private final int pageSize = 10;
    /**
     * True while a whole-month load is pending. The result then replaces the list instead of being
     * appended, and onRefresh does nothing while it is true.
     */
    private boolean loading = false;
    private KqRecordDao dao;

    /**
     * The requestData callback from requestRecords. The status is passed on as is.
     */
    @Override
    public void processData(Object object, int status) {
        onDataLoaded((KqRecordServiceData) object, status);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_new_contact:
                // Request code 1 is the one onActivityResult answers with a reload.
                startActivityForResult(new Intent(context, WorkKQAddActivityV2.class), 1);
                break;
            case R.id.title_tv:
                // The picker starts at the shown month, or at now if none is set yet.
                long initTime = System.currentTimeMillis();
                if (calendar != null) {
                    initTime = calendar.getTimeInMillis();
                }
                showDatePicker(initTime);
                break;
            case R.id.btn_chat:
                // The chat button exists only in the header added by showHeader. Chatting with
                // one's own user name is refused with a toast.
                if (userName.equals(BaseApplication.getInstance().getUserName())) {
                    ToastUtils.showToast(getApplicationContext(), "不能和自己聊天");
                } else {
                    Intent intentChat = new Intent(context, ChatActivity.class);
                    intentChat.putExtra("userId", userName);
                    startActivity(intentChat);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WorkKqUpdateRemarkActivity sets this after a successful edit, so returning here reloads
        // from the server.
        if (dataChanged) {
            onRefresh();
        }
    }

    // 显示日期时间选择器的方法
    public void showDatePicker(long currentTimeMillis) {
        // The time argument only applies when the dialog is first built; later calls show the
        // existing dialog with its own state.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(context, currentTimeMillis, new MyDialog.MyDialogListener() {
                @Override
                public void onClickListener() {
                    calendar = datePicker.getCalendar();
                    // Resetting page and setting loading makes the chosen month's first page
                    // replace the current list.
                    page = 0;
                    int month = calendar.get(Calendar.MONTH);
                    loading = true;
                    // Calendar months are zero-based, so MONTH 2 becomes "3月" in the title. The
                    // title also serves as the cache key.
                    String title = String.format("%d年%d月", calendar.get(Calendar.YEAR), month + 1);
                    titleView.setText(title);
                    // Another user's records seen from the subordinate view always come from the
                    // server and are never cached.
                    if (isSubordinate && !userName.equals(BaseApplication.getInstance().getUserName())) {
                        requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), ++page, true);
                        return;
                    }
                    // ++page makes page 1, so the cache lookup and the fallback request both use
                    // page 1.
                    String data = dao.getRecordData(title, ++page);
                    if (TextUtils.isEmpty(data)) {
                        requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), page, true);
                    } else {
                        KqRecordParser parser = new KqRecordParser();
                        try {
                            KqRecordServiceData signServiceData = parser.parse(data);
                            updateRecords(signServiceData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtils.logError("WorkKQMainActivity", "数据库数据");
                    }
                }
            });
        }
        datePicker.show();
    }

    @Override
    public void back(View view) {
        exitActivity();
    }

    @Override
    protected void initLogic() {
        // A missing or empty "username" means the signed-in user's own records.
        userName = getIntent().getStringExtra("username");
        isSubordinate = getIntent().getBooleanExtra("xsgz", false);
        User user = null;
        if (TextUtils.isEmpty(userName)) {
            userName = BaseApplication.getInstance().getUserName();
            user = null;
        } else if (!userName.equals(BaseApplication.getInstance().getUserName())) {
            // Adding attendance is hidden when viewing someone else's records.
            addContactButton.setVisibility(View.GONE);
            // The contact list may hold no entry for this name. The subordinate branch below then
            // builds a User holding just the name.
            user = (User) BaseApplication.getInstance().getContactList().get(userName);
        } else {
            user = BaseApplication.getInstance().getCurrentUser();
        }
        if (isSubordinate) {
            if (user == null) {
                user = new User();
                user.setName(userName);
            }
            showHeader(user);
        }
        // loading is set before the first result arrives, so that result replaces rather than
        // appends.
        loading = true;
        calendar = Calendar.getInstance();

        int month = calendar.get(Calendar.MONTH);
        String title = String.format("%d年%d月", calendar.get(Calendar.YEAR), month + 1);
        titleView.setText(title);
        // Same source choice as the picker's confirm: server for a subordinate's records,
        // otherwise cache page 1 first.
        if (isSubordinate && !userName.equals(BaseApplication.getInstance().getUserName())) {
            requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), ++page, true);
            return;
        }
        String data = dao.getRecordData(title, ++page);
        if (TextUtils.isEmpty(data)) {
            requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), page, true);
        } else {
            KqRecordParser parser = new KqRecordParser();
            try {
                KqRecordServiceData signServiceData = parser.parse(data);
                updateRecords(signServiceData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logError("WorkKQMainActivity", "数据库数据");
        }
    }

    /**
     * Applies a parsed cached page the same way onDataLoaded applies a server result. It creates
     * the adapter on first use, replaces the list on a full load and appends otherwise. Unlike
     * onDataLoaded, it writes nothing to the cache and sets no refresh time.
     */
    private void updateRecords(KqRecordServiceData bean) {
        List<KqRecordVo> list = bean.getData();
        // Pull-to-load-more is enabled only when the page says more follow.
        if (bean.isHasNext()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
        if (recordAdapter == null) {
            records = list;
            recordAdapter = new KqRecordAdapter(this, records, false);
            listView.setAdapter(recordAdapter);
        } else if (loading) {
            records = list;
            recordAdapter.setRecords(records);
            // After a full reload, the first record's "kqlx" and "kqsj" are stored in the
            // preferences.
            if (list != null && !list.isEmpty()) {
                KqRecordVo vo = list.get(0);
                prefsEditor.putString("kqlx", vo.getKqlx());
                prefsEditor.putString("kqsj", vo.getKqsj());
                prefsEditor.commit();
            }
        } else {
            recordAdapter.addRecords(list);
        }
        if (records == null || records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        dismissProgressDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
        loading = false;
    }

    /**
     * month is Calendar's zero-based value and goes out as two digits through formatMonth, so 0
     * sends "01". Each request asks for pageSize (10) records of the given 1-based page. Passing
     * this as the callback routes the result to processData.
     */
    private void requestRecords(final int year, final int month, final int page, final boolean showProgressDialog) {
        LogUtils.logError("WorkKQMainActivity", "服务器数据");
        RequestParams params = new RequestParams();
        params.put("sjhm", userName);
        params.put("year", year);
        params.put("month", formatMonth(month));
        params.put("page", page);
        params.put("size", pageSize);
        RequestVo requestVo = new RequestVo(getString(R.string.getKqRecord),
                params, new KqRecordParser());
        requestData(requestVo, this, showProgressDialog, "正在加载数据...");
    }

    @Override
    protected void loadData() {
        // The header's chat button gets its listener separately in showHeader.
        addContactButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initListeners() {
        // These views must exist before initLogic and loadData run, since both use them.
        addContactButton = (Button) findViewById(R.id.iv_new_contact);
        listView = (XListView) findViewById(R.id.jh_listview);
        emptyView = (TextView) findViewById(R.id.tv_msg);
        titleView = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.work_kq_main_activity_layout);
        // The preferences file is per signed-in user, named by the user name plus
        // "_functionConfig".
        prefs = getSharedPreferences(BaseApplication.getInstance().getUserName()
                + "_functionConfig", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Display options for the header avatar loaded in showHeader.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.url_image_loading)
                .showImageForEmptyUri(R.drawable.url_image_loading)
                .showImageOnFail(R.drawable.url_image_failed).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The dao is closed in onDestroy.
        dao = new KqRecordDao(getApplicationContext());
    }

    private void showHeader(User user) {
        // A null user only logs, and the list stays without a header.
        if (user == null) {
            LogUtils.logError("WorkKQMainActivity", "用户异常");
            return;
        }
        LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());
        View view = inflater.inflate(R.layout.gzrb_head_layout, null);
        ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        ImageView btn_chat = (ImageView) view.findViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(this);
        tv_name.setText("" + user.getName());
        // The second text line shows the user's department, or nothing when it is empty.
        tv_phone.setText(TextUtils.isEmpty(user.getF_dept()) ? "" : user.getF_dept());
        String imageUrl = user.getF_Head();
        // The avatar loads only for a non-empty path, which is appended to a fixed server base.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage("http://www.oa-host.example/oa" + imageUrl, iv_avatar, imageOptions);
        }
        listView.addHeaderView(view);
        listView.setAdapter(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen (request code 1) triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a server result. Status -3 lowers page and then falls through into the status 1
     * handling. Any other status lowers page, removes the adapter and disables load-more. Every
     * status ends in finishLoading, which clears loading.
     */
    public void onDataLoaded(KqRecordServiceData result, int status) {
        switch (status) {
            case -3:
                // No break: after lowering page, the -3 case falls through to the status 1
                // handling.
                --page;
            case 1:
                if (result != null) {
                    List<KqRecordVo> list = result.getData();
                    if (result.isHasNext()) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                    if (recordAdapter == null) {
                        records = list;
                        recordAdapter = new KqRecordAdapter(this, records, false);
                        listView.setAdapter(recordAdapter);
                        // Only the user's own, non-subordinate records go to the cache. The raw
                        // result string is stored under the title and the current page.
                        if (!isSubordinate && userName.equals(BaseApplication.getInstance().getUserName())) {
                            cacheRecords(titleView.getText().toString().trim(), result.getResult(), page);
                        }
                    } else if (loading) {
                        records = list;
                        recordAdapter.setRecords(records);
                        if (list != null && !list.isEmpty()) {
                            KqRecordVo vo = list.get(0);
                            prefsEditor.putString("kqlx", vo.getKqlx());
                            prefsEditor.putString("kqsj", vo.getKqsj());
                            prefsEditor.commit();
                        }
                        if (!isSubordinate && userName.equals(BaseApplication.getInstance().getUserName())) {
                            // On a full reload, the month's cached pages are deleted before page 1
                            // is saved. Otherwise cacheRecords would keep the older copy, because
                            // it skips pages that already exist.
                            clearCache(titleView.getText().toString().trim());
                            cacheRecords(titleView.getText().toString().trim(), result.getResult(), page);
                        }
                    } else {
                        // Load-more appends the page to what is shown.
                        recordAdapter.addRecords(list);
                        if (!isSubordinate && userName.equals(BaseApplication.getInstance().getUserName())) {
                            cacheRecords(titleView.getText().toString().trim(), result.getResult(), page);
                        }
                    }
                } else {
                    if (recordAdapter != null) {
                        // A null result empties the adapter and stops load-more.
                        records = null;
                        recordAdapter.setRecords(null);
                    }
                    listView.setPullLoadEnable(false);
                }
                break;
            default:
                // Undoes the increment made before the request. Example: a failed page 2 leaves
                // page at 1, so the next load-more asks for 2 again.
                --page;
                listView.setAdapter(null);
                recordAdapter = null;
                listView.setPullLoadEnable(false);
                break;
        }
        finishLoading();
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while another full load is running.
        if (loading) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            listView.stopRefresh();
            return;
        }
        loading = true;
        page = 0;
        // Refresh always goes to the server for page 1, without the progress dialog. For the
        // user's own records, onDataLoaded then replaces the cached pages.
        requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), ++page, false);
    }

    @Override
    public void onLoadMore() {
        if (isSubordinate && !userName.equals(BaseApplication.getInstance().getUserName())) {
            requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), ++page, false);
            return;
        }
        // The next page is tried from the cache first, with the title as the month key.
        String data = dao.getRecordData(titleView.getText().toString().trim(), ++page);
        if (TextUtils.isEmpty(data)) {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // With no cache and no network, the page is given back and a toast is shown; no
                // request is made.
                --page;
                listView.stopLoadMore();
                ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
                return;
            } else {
                requestRecords(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), page, false);
            }
        } else {
            LogUtils.logError("WorkKQMainActivity", "数据库数据");
            KqRecordParser parser = new KqRecordParser();
            try {
                KqRecordServiceData signServiceData = parser.parse(data);
                // The cached page is applied 500 ms later through a Handler on the calling thread,
                // not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateRecords(signServiceData);
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes out a server load: hides the progress dialog, switches between the empty view and the
     * list, stops both list animations, stamps the refresh time as "MM-dd HH:mm" and clears
     * loading.
     */
    private void finishLoading() {
        dismissProgressDialog();
        if (records == null || records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
        loading = false;
    }

    private void cacheRecords(String date, String records, int page) {
        // A page already stored for this month is never overwritten, which is why a full reload
        // calls clearCache first.
        if (!dao.hasRecordData(date, page)) {
            dao.saveRecordData(date, records, page);
        }
    }

    private void clearCache(String date) {
        // Removes every cached page stored under this month title.
        dao.deleteRecordData(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dao != null) {
            // Releases the dao opened in initViews.
            dao.close();
        }
    }

    /**
     * 将月份格式化为两位数字
     *
     * @param month calendar的月份
     * @return 格式化为"xx"的月份
     */
    private String formatMonth(int month) {
        // A value outside JANUARY..DECEMBER matches no case and returns the empty string. Example:
        // Calendar.SEPTEMBER returns "09".
        String formatMonth = "";
        switch (month) {
            case Calendar.JANUARY:
                formatMonth = "01";
                break;
            case Calendar.FEBRUARY:
                formatMonth = "02";
                break;
            case Calendar.MARCH:
                formatMonth = "03";
                break;
            case Calendar.APRIL:
                formatMonth = "04";
                break;
            case Calendar.MAY:
                formatMonth = "05";
                break;
            case Calendar.JUNE:
                formatMonth = "06";
                break;
            case Calendar.JULY:
                formatMonth = "07";
                break;
            case Calendar.AUGUST:
                formatMonth = "08";
                break;
            case Calendar.SEPTEMBER:
                formatMonth = "09";
                break;
            case Calendar.OCTOBER:
                formatMonth = "10";
                break;
            case Calendar.NOVEMBER:
                formatMonth = "11";
                break;
            case Calendar.DECEMBER:
                formatMonth = "12";
                break;
        }
        return formatMonth;
    }

}
