/*
 * Shows the large promotional items recorded in a customer archive passed as the "data" extra, our
 * own or competitor ones depending on the "isJp" flag. initLogic picks the archive's item list and
 * the title, then asks the server for the full promotional item catalogue. On success the
 * catalogue is stored and MatchProductsTask joins it with the archive list off the main thread,
 * then fills the list view in show mode. The submit button is hidden, so the screen only displays
 * data.
 */
package com.ixlevel.work.khda;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khda.adapter.DaJianCuXiaoPinAdapter2;
import com.ixlevel.work.khda.parser.DaJianCuXiaoPinParser;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo.ProductData;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DaJianCuXiaoPinShowActivity extends BaseActivity {
	private FenJiuKhdaVo khdaVo;
	private List<ProductData> productDataList;
	private TextView titleView;
	private Button submitButton;
	private ListView listView;
	private DaJianCuXiaoPinAdapter2 adapter;
	private List<DaJianCuXiaoPinVo> matchedList,cuXiaoPinList;

	@Override
	protected void initLogic() {
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
		boolean isJp=getIntent().getBooleanExtra("isJp", false);
		// A missing archive stops here with a toast, so no request is made and the list stays
		// empty.
		if(khdaVo==null){
			ToastUtils.showToast(getApplicationContext(), "对象未找到！");
			return;
		}
		if(isJp){
			productDataList=khdaVo.getJsonJzfCxptr();
			titleView.setText("竞品大件促销品");
		}else{
			productDataList=khdaVo.getJsonCxptr();
			titleView.setText("我品大件促销品");
		}
		loadCuXiaoPin();
	}

	private void loadCuXiaoPin() {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo vo = new RequestVo(
				getString(R.string.get_da_jian_cu_xiao), params,
				new DaJianCuXiaoPinParser());

		requestData(vo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int what) {
				handleResult((List<DaJianCuXiaoPinVo>) paramObject, what);
			}

			public void handleResult(List<DaJianCuXiaoPinVo> list, int what) {
				// Codes 1 and -3 both carry a list and go on to matching. -2 and -4 only show a
				// toast (a failed fetch and an unregistered phone, by their texts). Any other code
				// does nothing.
				switch (what) {
				case 1:
				case -3:
					cuXiaoPinList = list;
					startMatching();
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败!");
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(),"您的手机没有注册，请注册后使用！");
					break;
				}
			}
		}, true, "正在加载数据...");
	}

	@Override
	protected void loadData() {
	}

	protected void startMatching() {
		showProgressDialog("正在处理数据...");
		new MatchProductsTask().execute();
	}

	private class MatchProductsTask extends AsyncTask<Void, Void, List<DaJianCuXiaoPinVo>> {
		@Override
		protected void onPostExecute(List<DaJianCuXiaoPinVo> result) {
			showList(result);
		}

		@Override
		protected List<DaJianCuXiaoPinVo> doInBackground(Void... params) {
			return matchProducts(params);
		}

		/**
		 * Output keeps catalogue order, not archive order, and each catalogue item is added at
		 * most once because the inner loop breaks on its first id match. Example: catalogue ids A,
		 * B, C and archive entries C with amount "2" and A with "5" give [A with "5", C with "2"].
		 * An empty or null catalogue returns null without creating matchedList.
		 */
		protected List<DaJianCuXiaoPinVo> matchProducts(Void... params) {
			if(cuXiaoPinList==null||cuXiaoPinList.isEmpty()){
				return null;
			}
			// Created once and only appended to, so every run of the task adds to the same list.
			if(matchedList==null){
				matchedList=new ArrayList<DaJianCuXiaoPinVo>();
			}
			if(productDataList==null)
				return matchedList;
			for(DaJianCuXiaoPinVo vo:cuXiaoPinList){
				for(ProductData data:productDataList){
					if(vo.getCxpid().equals(data.id)){
						vo.setNumberString(data.amount);
						matchedList.add(vo);
						break;
					}
				}
			}
			return matchedList;
		}
		
		protected void showList(List<DaJianCuXiaoPinVo> result) {
			// Binds the field rather than result; they are the same list whenever matching ran to
			// its end.
			adapter=new DaJianCuXiaoPinAdapter2(context, matchedList);
			adapter.setShowMode(true);
			listView.setAdapter(adapter);
			dismissProgressDialog();
		}

	}

	@Override
	protected void initListeners() {
		titleView=(TextView) findViewById(R.id.tv_title);
		submitButton=(Button) findViewById(R.id.btn_submit);
		submitButton.setVisibility(View.GONE);
		listView=(ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.listview_layout);
	}

	@Override
	public void onClick(View v) {
		
	}
}
