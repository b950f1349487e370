/*
 * Lets the user pick one customer from a searchable list and returns it to the caller as the
 * "data" extra with RESULT_OK. Customers come from CustomerCache when it holds any. Otherwise two
 * requests run in sequence: the KhLx list is fetched and saved to KhLxDao, and only then are
 * customers fetched and cached. A progress dialog opened in initLogic is closed either there or at
 * the end of the customer request.
 */
package com.ixlevel.work.sale;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.parser.KhdaParser;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.sale.adapter.CustomerAdapter;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 选择客户
 */
public class SelectKhActivity extends BaseActivity implements TextWatcher,OnTouchListener, OnItemClickListener {

	/**
	 * Created lazily the first time a KhLx result needs saving.
	 */
	private KhLxDao khLxDao;
	private ListView listView;
	private Button btnSubmit;
	private List<FenJiuKhdaVo> customers;//数据源
	private CustomerAdapter adapter;// 适配器
	private EditText searchEdit;
	private ImageButton clearButton;
	private InputMethodManager inputMethodManager;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 清空输入框
		case R.id.search_clear:
			searchEdit.getText().clear();
			break;
		}
	}

	@Override
	protected void initLogic() {
		// When the cache has customers, this dialog is dismissed at once. Otherwise it stays open
		// across the network chain and is closed by the callback in loadCustomers, or in loadKhLx
		// when that request fails.
		showProgressDialog("正在加载数据...");
		customers = CustomerCache.getInstance().getCustomers();
		if (customers==null || customers.isEmpty()) {
			loadKhLx();
		} else {
			adapter = new CustomerAdapter(context,customers);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		clearButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	protected void initListeners() {
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		listView = (ListView) findViewById(R.id.listview);
		//隐藏提交按钮
		btnSubmit.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.query);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.select_khda_layout);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * 获取 KhLx 数据并存入本地，然后加载客户信息
	 */
	private void loadKhLx() {
		RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getAccount());
		KhLxParser parser = new KhLxParser();
		RequestVo requestVo = new RequestVo(
				getString(R.string.getkhlx), params, parser);
		requestData(requestVo, new DataCallback<List<KhLxVo>>() {
			@Override
			public void processData(List<KhLxVo> object, int tag) {
				// Tag -3 skips saving and goes straight to the customer request, while tag 1 saves
				// any non-null list first. Any other tag stops the chain here without loading
				// customers.
				if (tag == -3) {
					loadCustomers();
				} else if (tag == 1) {
					if (object != null) {
						if (khLxDao == null) {
							khLxDao = new KhLxDao(getApplicationContext());
						}
						khLxDao.saveAll(object);
					}
					loadCustomers();
				} else {
					ToastUtils.show(getApplicationContext(), "获取数据失败");
					dismissProgressDialog();
				}
			}
		}, true, "正在加载数据");
	}
	
	/**
	 * 加载客户信息数据
	 */
	private void loadCustomers() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getAccount());
		KhdaParser parser = KhdaParser.getInstance();
		// Unlike the KhLx request, this path is a literal rather than a string resource.
		RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx",params, parser);
		requestData(requestVo, new DataCallback<List<FenJiuKhdaVo>>() {
			@Override
			public void processData(List<FenJiuKhdaVo> customers, int tag) {
				SelectKhActivity.this.customers = customers;
				// A non-empty result goes into CustomerCache whatever the tag, so the next visit
				// to this screen skips the network.
				if (SelectKhActivity.this.customers != null && !(SelectKhActivity.this.customers.isEmpty())) {
					CustomerCache.getInstance().saveCustomers(SelectKhActivity.this.customers);
				}
				// Tag -3 only warns when nothing came back and does not bind the list. Tag 1 binds
				// the adapter even for a null or empty list and then warns. Other tags report
				// failure.
				if(tag == -3) {
					if (SelectKhActivity.this.customers == null || SelectKhActivity.this.customers.isEmpty()) {
						ToastUtils.show(getApplicationContext(), "数据为空！");
					}
				} else if (tag == 1) {
					adapter = new CustomerAdapter(context, SelectKhActivity.this.customers);
					listView.setAdapter(adapter);
					if (SelectKhActivity.this.customers == null || SelectKhActivity.this.customers.isEmpty()) {
						ToastUtils.show(getApplicationContext(), "数据为空！");
					}
				} else {
					ToastUtils.show(getApplicationContext(), "获取数据失败");
				}
				// Always runs last, so the dialog from initLogic is closed for every tag that
				// reaches this callback.
				dismissProgressDialog();
			}
		},true, "正在加载数据...");
	}

	/**
	 * 点击条目事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns the tapped customer and closes; unlike the product list, every position is
		// selectable.
		FenJiuKhdaVo customer = (FenJiuKhdaVo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("data", customer);
		setResult(RESULT_OK, intent);
		finish();
	}

	/*********************************** 过滤 ***********************************************/
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
		// Works as on the product list: the clear button shows only with text, and filtering
		// starts only once an adapter exists.
		if (s != null && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		if(adapter != null) {
			adapter.getSearchFilter().filter(s);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		hideKeyboard();
		return false;
	}
	
	void hideKeyboard() {
		// Hides the keyboard on any list touch unless the soft input mode is
		// SOFT_INPUT_STATE_HIDDEN or no view has focus. onTouch returns false, so scrolling and
		// clicks still go ahead.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
