/*
 * Shows a customer's stock records read-only. The customer arrives as the Intent extra data, and a
 * request with the user's phone number and the customer id is sent through requestData with
 * KcStockParser. The resulting list fills a new KcStockAdapter. Result code 1 shows the list, -3
 * means the customer has no current stock, and any other code is reported as an unregistered
 * account; the progress dialog is dismissed in every case.
 */
package com.ixlevel.work.kc;

import android.view.View;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.kc.adapter.KcStockAdapter;
import com.ixlevel.work.kc.parser.KcStockParser;
import com.ixlevel.work.kc.domain.KuCunVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 只显示客户的库存数据，不能做编辑操作
 */
public class KcItemShowActivity extends BaseActivity {

	private ListView listView;
	private KcStockAdapter adapter;
	private FenJiuKhdaVo customer;

	@Override
	protected void initLogic() {
		customer = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
		// Without a customer no request is sent and the list stays empty.
		if (customer == null) {
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sjhm", BaseApplication.getInstance().getPhoneNumber());
		params.put("khdaid", customer.getId());
		requestData(new RequestVo(getString(R.string.get_kucun), params,
				new KcStockParser()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int resutCode) {
				// The cast assumes KcStockParser produced a List of KuCunVo for this request.
				onDataLoaded((List<KuCunVo>) paramObject, resutCode);
			}

			public void onDataLoaded(List<KuCunVo> result, int resutCode) {
				switch (resutCode) {
				case 1:
					adapter = new KcStockAdapter(context, result);
					listView.setAdapter(adapter);
					dismissProgressDialog();
					break;
				case -3:
					ToastUtils.showToast(getApplicationContext(),
							"该客户没有最新库存！");
					dismissProgressDialog();
					break;
				default:
					ToastUtils.showToast(getApplicationContext(), "账户未注册！");
					dismissProgressDialog();
					break;
				}
			}
		}, true, "正在加载数据...");
	}

	/**
	 * Left empty because all loading starts in initLogic.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kc_item_show_layout);
	}

}
