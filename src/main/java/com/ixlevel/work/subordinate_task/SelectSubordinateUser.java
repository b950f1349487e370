/*
 * Lets the user pick one subordinate from a paged server list, optionally filtered by name or
 * department, and returns the choice to the caller. The search bar is inflated as a list header,
 * so its views exist only after loadData; the first request in initLogic reads the query box and
 * so depends on that order. requestUsers advances the page counter and records whether the request
 * replaces or extends the list. onUsersLoaded, reached through processData, steps the page back on
 * failure and either replaces or appends rows, and finishLoading ends every request by stopping
 * the indicators and clearing refreshing.
 */
package com.ixlevel.work.subordinate_task;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.subordinate_task.adapter.ContactListAdapter;
import com.ixlevel.work.subordinate_task.parser.UserServerDataParser;
import com.ixlevel.work.subordinate_task.domain.UserServerDataVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 用于选择下属人员的界面
 *
 */
public class SelectSubordinateUser extends BaseActivity implements TextWatcher,
        View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        DataCallback, XListView.IXListViewListener {
    private ContactListAdapter userAdapter;
    private EditText queryEdit;
    private Spinner typeSpinner;
    private ImageButton clearButton;
    private InputMethodManager inputMethodManager;
    private ArrayAdapter<String> spinnerAdapter;

    private XListView listView;
    private User selectedUser;
    private Button findButton;

    /**
     * 1 filters by name and 2 by department; set from the spinner.
     */
    private int searchType = 1; // 搜索类型（姓名、部门）
    /**
     * Number of the last page requested; 0 means none yet.
     */
    private int page = 0;
    /**
     * The page shown before a refresh, restored when the refresh fails.
     */
    private int pageBeforeRefresh = 0;
    /**
     * True while a replacing load is in flight; it drops repeated pull-to-refresh and any
     * load-more, and tells onUsersLoaded to replace the list rather than append.
     */
    private boolean refreshing = false;
    /**
     * The list currently shown by userAdapter; null until a load brings data.
     */
    private List<User> users;

    @Override
    public void processData(Object data, int resultCode) {
        // The activity is its own request callback, so every user request returns here.
        onUsersLoaded((UserServerDataVo) data, resultCode);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.search_clear) {
            {
                // Clearing the text also hides the clear button through onTextChanged.
                queryEdit.getText().clear();
            }
        } else if (id == R.id.btn_find) {
            {

                // A search starts again from the first page with the current filter.
                requestUsers(true, true);

            }
        }
    }

    @Override
    protected void initLogic() {
        requestUsers(true, true);
    }

    private void requestUsers(boolean showDialog, boolean refresh) {

        // Reset before the pre-increment below so a refresh always asks for page 1.
        if (refresh) {
            pageBeforeRefresh = page;
            page = 0;
        }
        refreshing = refresh;

        // 请求数据
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        // Pre-increment: after a refresh page becomes 1 and the next load-more sends 2; if that
        // fails, onUsersLoaded steps back to 1 so a retry asks for 2 again.
        params.put("page", ++page);
        params.put("size", 10);

        String query = queryEdit.getText().toString().trim();
        // An empty or blank query sends no filter, so all subordinates are listed.
        if (!TextUtils.isEmpty(query)) {
            if (searchType == 1) { // 用户直接搜索姓名
                params.put("userName", query);
            } else if (searchType == 2) { // 用户搜索部门
                params.put("deptName", query);
            }
        }
        requestData(new RequestVo(getString(R.string.get_xs_users), params,
                new UserServerDataParser()), this, showDialog, "正在获取数据...");
    }

    @Override
    protected void loadData() {
        // Must run first: it creates queryEdit, clearButton, findButton and typeSpinner, which the
        // lines below use.
        initSearchBar();

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        clearButton.setOnClickListener(this);
        queryEdit.addTextChangedListener(this);
        typeSpinner.setOnItemSelectedListener(this);

        findButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        listView = (XListView) findViewById(R.id.listview);
    }

    private void initSearchBar() {
        View view_head = LayoutInflater.from(context).inflate(
                R.layout.select_contacts_search_bar, null);
        queryEdit = (EditText) view_head.findViewById(R.id.query);
        clearButton = (ImageButton) view_head.findViewById(R.id.search_clear);
        findButton = (Button) view_head.findViewById(R.id.btn_find);
        typeSpinner = (Spinner) view_head.findViewById(R.id.spinner);
        // Entry 0 is name search, matching the default searchType of 1.
        String[] spinnerTexts = new String[]{"姓名", "部门"};

        // 建立适配器
        spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, spinnerTexts);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        // The header is added before any adapter is set, which ListView requires on older Android
        // versions.
        listView.addHeaderView(view_head);
        listView.setAdapter(null);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.select_contacts_acivity);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showMessageRes(BaseApplication.getInstance(),
                    com.hyphenate.easeui.R.string.network_unavailable);
            // Stops the pull indicator and clears refreshing even though no request was made.
            finishLoading();
            return;
        }

        // A replacing load is already running, so this one is dropped.
        if (refreshing) {
            return;
        }

        requestUsers(false, true);
    }

    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showMessageRes(BaseApplication.getInstance(),
                    com.hyphenate.easeui.R.string.network_unavailable);
            finishLoading();
            return;
        }

        // A replacing load is running; its result resets the list, so this load-more is dropped.
        if (refreshing) {
            listView.stopLoadMore();
            return;
        }

        // refresh=false keeps the page count and makes onUsersLoaded append the new rows.
        requestUsers(false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        selectedUser = (User) adapterView.getItemAtPosition(position);

        Intent intent = new Intent();
        // The caller receives the login under "data" plus name, department and head.
        intent.putExtra("data", selectedUser.getLogin());
        intent.putExtra("name", selectedUser.getName());
        intent.putExtra("dept", selectedUser.getF_dept());
        intent.putExtra("head", selectedUser.getF_Head());
        setResult(RESULT_OK, intent);
        exitActivity();
    }

    /**
     * 编辑框文本框的变化监听
     */
    @Override
    public void
    onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the search bar from shifting.
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 选项改变
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        String spinnerSelectedText = (String) parent
                .getItemAtPosition(position);
        // Only the exact text 姓名 selects name search; any other entry means department. The
        // spinner also reports its first selection, so the hint is set when the screen opens.
        if (spinnerSelectedText.equals("姓名")) {
            queryEdit.setHint("请输入需要查询的姓名");
            searchType = 1;
        } else {
            searchType = 2;
            queryEdit.setHint("请输入需要查询的部门");
        }
    }

    /**
     * 处理获取到的下属人员列表
     *
     * @param result 服务器返回的数据
     * @param resultCode 请求结果码
     */
    public void onUsersLoaded(UserServerDataVo result, int resultCode) {
        switch (resultCode) {
            case 1:
                break;
            // -3 rolls the page back but still goes on to use whatever result came with it.
            case -3:
                page--;
                break;
            // Any other code rolls the page back (a refresh to the page shown before it) and only
            // stops the indicators.
            default:
                page = refreshing ? pageBeforeRefresh : page - 1;
                finishLoading();
                return;
        }

        // A null result leaves the list unchanged; otherwise hasNext turns load-more on or off for
        // the next page.
        if (result != null) {
            // 是否还可以加载更多
            if (result.isHasNext()) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }

            // A refresh replaces the whole list; the adapter is created on the first success and
            // reused after that.
            if (refreshing) {
                if (userAdapter == null) {
                    users = result.getData();
                    userAdapter = new ContactListAdapter(context, users);
                    listView.setAdapter(userAdapter);
                } else {
                    users = result.getData();
                    userAdapter.setUsers(users);
                }
            } else {
                List<User> data = result.getData();
                // If no list exists yet, this page becomes the list; otherwise its rows are
                // appended to the adapter.
                if (users == null) {
                    users = data;
                    userAdapter.setUsers(users);
                } else {
                    userAdapter.appendUsers(data);
                }
            }
        }
        // Reached on every path that gets here, including a null result.
        finishLoading();
    }

    private void finishLoading() {
        // 隐藏对话框
        dismissProgressDialog();

        // 停止刷新
        listView.stopRefresh();
        listView.stopLoadMore();

        // 设置刷新时间
        listView.setRefreshTime(DateUtils.formatNow("MM-dd HH:mm"));
        // 重置刷新变量
        refreshing = false;

    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returns false so the list still scrolls and handles clicks after the keyboard is hidden.
        return false;
    }

    /**
     * 隐藏软件盘.
     */
    void hideKeyboard() {
        // Skipped when the window asks for the keyboard to stay hidden; hiding needs a focused
        // view for its window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
