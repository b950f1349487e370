/*
 * Lets the user pick one customer record and returns it to the calling screen as the "data" extra
 * with RESULT_OK. Records come from CustomerCache when it holds any; otherwise the KhLx list is
 * requested and stored through KhLxDao, then the customer profiles are requested, and a non-empty
 * result is cached. Text typed into the query box filters the adapter, and the clear button is
 * shown only while the box holds text. loadData attaches listeners to the views found in
 * initListeners, so initListeners has to run first.
 */
package com.ixlevel.work.kc;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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

public class KcSelectKhActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener {

	// listview
	private ListView listView;
	private CustomerAdapter adapter;
	private List<FenJiuKhdaVo> customers;

	// 搜索
	private EditText queryEdit;
	private ImageButton clearButton;

	private KhLxDao khLxDao;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear:
			queryEdit.getText().clear();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		// The cache path dismisses this dialog itself; the network path hands its own message to
		// requestData instead.
		showProgressDialog("正在加载数据...");
		customers = CustomerCache.getInstance()
				.getCustomers();
		if (customers == null || customers.isEmpty()) {
			loadKhLx();
		} else {
			adapter = new CustomerAdapter(context, customers);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}
	}

	@Override
	protected void loadData() {
		listView.setOnItemClickListener(this);
		clearButton.setOnClickListener(this);
		queryEdit.addTextChangedListener(this);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.listview);
		queryEdit = (EditText) findViewById(R.id.query);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kc_select_kh_layout);
	}

	/**
	 * Starts the network chain: code 1 stores any returned KhLx list, creating KhLxDao on first
	 * use, and code 1 or -3 then loads the customers; any other code ends the chain here without a
	 * toast.
	 */
	private void loadKhLx() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("msid", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.getkhlx),
				requestParams, new KhLxParser());
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				List<KhLxVo> lxVos = (List<KhLxVo>) paramObject;
				onKhLxResult(lxVos, paramInt);
			}

			private void onKhLxResult(List<KhLxVo> lxVos, int paramInt) {
				switch (paramInt) {
				case -3:
					loadCustomers(true);
					break;
				case 1:
					if (lxVos != null) {
						if (khLxDao == null) {
							khLxDao = new KhLxDao(getApplicationContext());
						}
						khLxDao.saveAll(lxVos);
					}
					loadCustomers(true);
					break;
				default:
					break;
				}
			}
		}, true, "正在加载数据");
	}

	private void loadCustomers(boolean enableFirst) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx",
				requestParams, KhdaParser.create());

		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				List<FenJiuKhdaVo> vos = (List<FenJiuKhdaVo>) paramObject;
				onCustomersResult(vos, paramInt);
			}

			private void onCustomersResult(List<FenJiuKhdaVo> vos,
					int paramInt) {
				// A non-empty result is saved and read back, so the list shown is the cache's
				// copy; a null or empty result is shown as received and not cached.
				customers = vos;
				if(customers!=null&&!customers.isEmpty()) {
					CustomerCache.getInstance().saveCustomers(customers);
					customers = CustomerCache.getInstance().getCustomers();
				}
				switch (paramInt) {
				// Codes -3 and 1 both show the list; only code 1 also warns when it is empty.
				case -3:
					adapter = new CustomerAdapter(context, customers);
					listView.setAdapter(adapter);
					break;
				case 1:
					adapter = new CustomerAdapter(context, customers);
					listView.setAdapter(adapter);
					if (customers == null
							|| customers.isEmpty()) {
						ToastUtils.show(getApplicationContext(), "数据为空！");
					}
					break;
				default:
					ToastUtils.show(BaseApplication.getInstance(), "获取数据失败");
					break;
				}
			}
		}, enableFirst, "正在加载客户档案...");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sends the tapped record back to the caller and closes this picker.
		FenJiuKhdaVo item = (FenJiuKhdaVo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("data", item);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is shown only while there is text to clear.
		if (s != null && s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		// The adapter is null until data arrives, so text typed before then filters nothing.
		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
