/*
 * Lets the user build a list of products, each with an amount stored through setHdnr, and hands it
 * back to the calling screen as a JpFanLiUploadVo. The starting list has one of two sources.
 * Normally it comes from the "data" extra. When "update" is set and "count" is positive, it comes
 * from the server's product list, reordered by the entries saved on khdaVo inside
 * LoadProductsTask. A footer row handles entry: it opens JPSearchProductActivity, onActivityResult
 * keeps the pick as a tag, and the add link appends it. initViews must run before initLogic,
 * because it creates productList and selectedJpIds.
 */
package com.ixlevel.work.khda;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.JPSearchProductActivity;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khbf.parser.JpDataParser;
import com.ixlevel.work.khda.adapter.FanLiJpAdapter;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.JpFanLiUploadVo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 返利新增
 * 
 * @ClassName JpFanLiAddActivity
 */
public class JpFanLiAddActivity extends BaseActivity {

	private TextView titleView;
	private Button addButton;
	private ListView listView;
	private FanLiJpAdapter adapter;
	private List<KHBFjpVo> productList;
	/**
	 * Ids of every product in productList. Used to refuse duplicates and passed to the search
	 * screen as a string array.
	 */
	private Set<String> selectedJpIds;

	private boolean isUpdate = false;
	private FenJiuKhdaVo khdaVo;
	private List<KHBFjpVo> loadedJpList;

	/**
	 * Removes only the id. productList is not touched here, so the two stay in step only if the
	 * caller also drops the matching row.
	 */
	public void removeJpId(String jpId) {
		selectedJpIds.remove(jpId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			if (quantityInput == null || productNameView == null) {
				break;// 数据尚未加载完成
			}
			finishWithProducts();
			break;
		case R.id.ll_select_spmc:
			// 跳转选择商品界面
			Intent intent = new Intent(context, JPSearchProductActivity.class);
			// Sizing the array exactly lets toArray fill it in place rather than allocate another.
			String[] jpIdArr = new String[selectedJpIds.size()];
			intent.putExtra("data", selectedJpIds.toArray(jpIdArr));
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_addpro:
			String dosage = quantityInput.getText().toString().trim();

			if (!TextUtils.isEmpty(dosage)) {
				// The tag holds the KHBFjpVo chosen in onActivityResult. It is null until
				// something is picked and again after each successful add.
				Object tag = productNameView.getTag();

				if (tag != null) {
					KHBFjpVo masterProd = (KHBFjpVo) tag;

					if (selectedJpIds.contains(masterProd.getJpId())) {
						ToastUtils.showToast(getApplicationContext(), "不能重复添加！");
						return;
					}

					masterProd.setHdnr(dosage);
					productList.add(masterProd);
					selectedJpIds.add(masterProd.getJpId());
					adapter.notifyDataSetChanged();
					// Clearing the label, tag and amount means the next add needs a fresh pick and
					// amount.
					productNameView.setText("请选择商品");
					productNameView.setTag(null);
					quantityInput.getText().clear();
				} else {
					ToastUtils.showToast(getApplicationContext(), "商品不能为空");
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), "数量不能为空！");
			}
			break;
		default:
			break;
		}
	}

	/** 选择商品名称 **/
	private LinearLayout selectLayout;
	private TextView productNameView;
	/** 数量 **/
	private EditText quantityInput;

	private TextView addProductView;

	/**
	 * A pick that still has an amount in the footer but was never added is appended too. The list
	 * then goes back under "data".
	 */
	private void finishWithProducts() {
		String dosage = quantityInput.getText().toString().trim();
		Object tag = productNameView.getTag();

		if (!TextUtils.isEmpty(dosage) && tag != null) {
			KHBFjpVo masterProd = (KHBFjpVo) tag;
			masterProd.setHdnr(dosage);
			productList.add(masterProd);
		}

		JpFanLiUploadVo uploadVo = new JpFanLiUploadVo();
		uploadVo.setList(productList);
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1, getIntent().putExtra("data", uploadVo));
		exitActivity();
	}

	@Override
	protected void initLogic() {
		titleView.setText("返利");
		this.isUpdate = getIntent().getBooleanExtra("update", false);
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("khda");
		// Defaults to 0, so history is loaded only when the caller sets both "update" and a
		// positive count.
		int count = getIntent().getIntExtra("count", 0);

		// 加载历史数据
		if (isUpdate && count > 0) {
			loadJpData();
		} else {
			JpFanLiUploadVo prevVo = (JpFanLiUploadVo) getIntent()
					.getSerializableExtra("data");

			if (prevVo != null) {
				// The passed list replaces the empty one. Its ids are copied into selectedJpIds so
				// those products count as already added.
				productList = prevVo.getList();

				if (productList != null) {
					for (KHBFjpVo masterProd : productList) {
						selectedJpIds.add(masterProd.getJpId());
					}
				}
			}

			initAddView();
		}
	}

	/**
	 * 编辑时加载竞品数据
	 */
	private void loadJpData() {
		// The request carries only the login name, and JpDataParser turns the reply into a
		// KHBFjpVo list.
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_jpdata),
				params, new JpDataParser());

		DataCallback callback = new DataCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object object, int returnCode) {
				onDataLoaded((List<KHBFjpVo>) object, returnCode);
			}

			public void onDataLoaded(List<KHBFjpVo> jpList, int returnCode) {
				// Codes 1 and -3 keep the list. -2 shows a toast but still runs the task, which
				// then finds no data and builds an empty screen. -4 closes the screen without
				// running the task.
				switch (returnCode) {
				case 1:
					loadedJpList = jpList;
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取竞品数据失败！");
					dismissProgressDialog();
					break;
				case -3:
					loadedJpList = jpList;
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机未注册，请注册后使用！");
					exitActivity();
					dismissProgressDialog();
					return;
				default:
					break;
				}

				LoadProductsTask task = new LoadProductsTask();
				task.execute();
			}

		};

		// The progress dialog shown here is closed in onPostExecute, or in the -2 and -4 branches.
		requestData(requestVo, callback, true, "正在加载数据...");
	}

	/**
	 * 加载data顺序可能跟历史返利不一致，根据历史返利的顺序显示
	 */
	private class LoadProductsTask extends AsyncTask<Void, Void, List<KHBFjpVo>> {

		@Override
		protected List<KHBFjpVo> doInBackground(Void... args) {
			// Returning null still reaches onPostExecute, so the footer and adapter get built
			// either way.
			if (loadedJpList == null || loadedJpList.isEmpty()) {
				// 无竞品数据
				return null;
			}

			// Indexes server products by jpId. If an id repeats, the last one wins.
			Map<String, KHBFjpVo> jpProdMap = new HashMap<String, KHBFjpVo>();
			KHBFjpVo masterProd;

			for (KHBFjpVo jpProd : loadedJpList) {
				jpProdMap.put(jpProd.getJpId(), jpProd);
			}

			// Walking the saved entries rather than the server list fixes the order. For example,
			// saved [B:5, A:2] yields B then A, whatever order the server used.
			List<FenJiuKhdaVo.ProductData> _list = khdaVo.getJsonJingPinFanLi();

			if (_list != null) {

				for (FenJiuKhdaVo.ProductData pd : _list) {
					masterProd = jpProdMap.get(pd.id);
					if (masterProd == null)
						continue;
					masterProd.setHdnr(pd.amount);
					productList.add(masterProd);
					selectedJpIds.add(pd.id);
				}

			}

			return productList;
		}

		@Override
		protected void onPostExecute(List<KHBFjpVo> result) {
			super.onPostExecute(result);
			// The UI is built only after the task, so the adapter is created over the fully filled
			// productList.
			initAddView();
			dismissProgressDialog();
		}

	}

	/**
	 * Inflates a new footer on each call, and each start-up path calls it exactly once.
	 */
	private void initAddView() {
		View itemView = getLayoutInflater().inflate(R.layout.da_jian_cu_xiao_pin_add_view, null);
		selectLayout = (LinearLayout) itemView.findViewById(R.id.ll_select_spmc);
		productNameView = (TextView) itemView.findViewById(R.id.tv_spmc);
		TextView nameView = (TextView) itemView.findViewById(R.id.tv_mc);
		nameView.setText("商品名称");
		quantityInput = (EditText) itemView.findViewById(R.id.et_qjjhl);
		addProductView = (TextView) itemView.findViewById(R.id.tv_addpro);

		productNameView.setText("请选择商品");
		addProductView.setText("添加商品");

		selectLayout.setOnClickListener(this);
		addProductView.setOnClickListener(this);

		// The footer is added before setAdapter, so it shows below the product rows.
		listView.addFooterView(itemView);

		adapter = new FanLiJpAdapter(context, productList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		// Only the submit button is wired here. The footer's listeners are set in initAddView.
		addButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		addButton = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.khda_select_da_jian_cu_xiao_pin_layout);
		selectedJpIds = new HashSet<String>();
		productList = new ArrayList<KHBFjpVo>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search leaves the current pick unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 0:
			if (data == null)
				return;
			// 选择竞品
			KHBFjpVo jp = (KHBFjpVo) data.getSerializableExtra("data");
			// The pick is only shown and stored here. It enters productList when the add link is
			// pressed.
			productNameView.setText(jp.getJpName());
			productNameView.setTag(jp);
			break;
		default:
			break;
		}
	}
}
