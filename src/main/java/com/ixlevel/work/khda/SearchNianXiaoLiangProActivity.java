/*
 * Lets the user search a server-fetched list of 年销量 products and returns the tapped
 * NianXiaoLiangVo to the caller. initLogic stores the caller's "data" strings and starts the first
 * load with a progress dialog. The response callback creates or refreshes the adapter, and every
 * result code ends in finishLoading, which resets the list header and clears the loading flag.
 * Query text drives the adapter's filter and the clear button, and onRefresh reloads without a
 * dialog when idle and online.
 */
package com.ixlevel.work.khda;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.khda.adapter.NianXiaoLiangAdapter;
import com.ixlevel.work.khda.parser.NianXiaoLiangParser;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 选择年销量产品
 */
public class SearchNianXiaoLiangProActivity extends BaseActivity implements TextWatcher, View.OnTouchListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private EditText queryEdit;

	private ImageButton clearButton;

	private InputMethodManager inputMethodManager;

	private NianXiaoLiangAdapter adapter;

	private TextView titleView;

	private XListView listView;

	private String[] selectedData;

	/**
	 * True while a request is in flight, so pull-to-refresh is ignored until its response arrives;
	 * finishLoading sets it to false.
	 */
	private boolean loading = true;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_clear) {
			// Clearing fires onTextChanged with empty text, hiding the button and resetting the
			// filter.
			queryEdit.getText().clear();
		}
	}

	@Override
	protected void initLogic() {
		selectedData = getIntent().getStringArrayExtra("data");
		loadData(true);
	}

	private void loadData(boolean isDisplay) {
		loading = true;
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_nian_xiao_liang_shang_pin), params,
				new NianXiaoLiangParser());
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object paramObject, int resultCode) {
				handleResult((List) paramObject, resultCode);
			}

			public void handleResult(List<NianXiaoLiangVo> data, int resultCode) {
				// Codes -3 and 1 load the list, -2 and -4 show a toast, and any other code only
				// resets the list state.
				switch (resultCode) {
				// -3 is handled the same way as success
				case -3:
				case 1:
					// The first successful response creates and attaches the adapter; later ones
					// reuse it and replace its data.
					if (adapter == null) {
						adapter = new NianXiaoLiangAdapter(context, data);
						// The caller's selection is passed on every load, before the adapter is
						// attached or its data replaced.
						adapter.setSelectedData(selectedData);
						listView.setAdapter(adapter);
					} else {
						adapter.setSelectedData(selectedData);
						adapter.setData(data);
					}
					finishLoading();
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					finishLoading();
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					finishLoading();
					break;
				default:
					finishLoading();
					break;
				}
			}
		}, isDisplay, "正在加载数据...");
	}

	protected void finishLoading() {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		// The header shows the time of this result as month-day hour:minute, e.g. 11-02 09:30.
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
		loading = false;
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Pull-up paging is disabled because one request returns the whole list.
		listView.setPullLoadEnable(false);
		listView.setOnTouchListener(this);
		clearButton.setOnClickListener(this);
		queryEdit.addTextChangedListener(this);
	}

	@Override
	protected void initListeners() {
		// These views are used by loadData(), so they must be found before it runs.
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择年销量产品");
		listView = (XListView) findViewById(R.id.listview);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		queryEdit = (EditText) findViewById(R.id.query);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.search_product_layout);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	void hideKeyboard() {
		// The keyboard is hidden only if the window isn't already set to keep it hidden and a
		// focused view supplies a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onRefresh() {
		// Ignores the pull while loading is still true.
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			loadData(false);
		} else {
			ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NianXiaoLiangVo vo = (NianXiaoLiangVo) parent.getItemAtPosition(position);
		if (vo == null) {
			return;
		}
		// The tapped item overwrites the caller's "data" extra on the same intent and is returned
		// as RESULT_OK.
		setResult(RESULT_OK, getIntent().putExtra("data", vo));
		exitActivity();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		// false lets the list still handle the touch for scrolling and clicks.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		// Filtering needs the adapter, so text entered before the first response has no effect on
		// the list.
		if (adapter != null)
			adapter.getItemFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
