/*
 * Builds and edits a list of annual sales quantities per product type and returns it to the caller
 * as a NianXiaoLiangUploadVo. Rows come from one of two places. One is the intent's "data" extra.
 * The other, used when editing with a positive "count", is the server product catalogue matched
 * against the customer record's stored year volumes in a background LoadTask. A product is picked
 * in SearchNianXiaoLiangProActivity, held as the tag of productNameView, and moved into items
 * together with a typed count. selectedTypeIds mirrors the type ids in items, both to refuse
 * duplicates and to tell the search screen what is already taken.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.ixlevel.work.khda.adapter.ProductAdapter;
import com.ixlevel.work.khda.parser.NianXiaoLiangParser;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.NianXiaoLiangUploadVo;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NianXiaoLiangAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ProductAdapter adapter;
	private TextView titleView;
	private Button addButton;
	private ListView listView;
	private LinearLayout selectLayout;
	private TextView productNameView;
	private EditText countEdit;
	private TextView addProductView;
	/**
	 * 是否是修改
	 */
	private boolean isUpdate = false;
	/**
	 * 是否是竞品
	 */
	private boolean isJingPin = false;
	/**
	 * 存储选过的商品次级id
	 */
	private Set<String> selectedTypeIds;
	/**
	 * 产品集合
	 */
	private List<NianXiaoLiangVo> products;
	/**
	 * 本listview最终的集合
	 */
	private List<NianXiaoLiangVo> items;
	/**
	 * Customer record from the "khda" extra; its year volume lists (own or competing products,
	 * chosen by isJingPin) supply the counts when rows are rebuilt from the server.
	 */
	private FenJiuKhdaVo khdaVo;

	/**
	 * 删除typeId
	 * 
	 * @param typeId
	 */
	public void removeTypeId(String typeId) {
		// Frees a type id so the same product can be chosen again; code that drops a row from
		// items must call this, otherwise addProduct keeps reporting that product as a
		// duplicate.
		selectedTypeIds.remove(typeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			if (countEdit == null || productNameView == null) {
				break;// 数据尚未加载完成
			}
			// Finishing also keeps a pending selection: a product already chosen with a non-empty
			// count is appended as a last row before the list is returned; if either part is
			// missing it is silently dropped.
			String count = countEdit.getText().toString().trim();
			Object tag = productNameView.getTag();
			if (tag != null && !TextUtils.isEmpty(count)) {
				NianXiaoLiangVo javo = (NianXiaoLiangVo) tag;
				javo.setCountNumber(count);
				items.add(javo);
			}
			NianXiaoLiangUploadVo uploadVo = new NianXiaoLiangUploadVo();
			uploadVo.setList(items);
			// The result goes back in the launching intent under "data", the same key used to pass
			// a previous list in.
			setResult(RESULT_OK, getIntent().putExtra("data", uploadVo));
			exitActivity();
			break;
		case R.id.ll_select_spmc:
			selectProduct();
			break;
		case R.id.tv_addpro:
			addProduct();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加动作
	 */
	private void addProduct() {
		// Checks run in the order count, product, duplicate; e.g. with count "12" and a chosen
		// product whose type id is already in selectedTypeIds, the row is refused and the inputs
		// stay as typed.
		String count = countEdit.getText().toString().trim();
		if (TextUtils.isEmpty(count)) {
			ToastUtils.showToast(getApplicationContext(), "数量不能为空！");
			return;
		}
		Object tag = productNameView.getTag();
		if (tag == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择产品");
			return;
		}
		NianXiaoLiangVo nianXiaoLiangVo = (NianXiaoLiangVo) tag;
		if (selectedTypeIds.contains(nianXiaoLiangVo.getTypeId())) {
			ToastUtils.showToast(getApplicationContext(), "商品不能重复！");
			return;
		} else {
			nianXiaoLiangVo.setCountNumber(count);
			items.add(nianXiaoLiangVo);
			adapter.notifyDataSetChanged();
			// After a successful add the inputs are reset; clearing the tag also stops btn_add
			// from appending the same product a second time.
			selectedTypeIds.add(nianXiaoLiangVo.getTypeId());
			countEdit.getText().clear();
			productNameView.setText("请选择产品");
			productNameView.setTag(null);
		}
	}

	/**
	 * 选择下级产品
	 */
	private void selectProduct() {
		Intent intent = new Intent(context, SearchNianXiaoLiangProActivity.class);
		// The ids already used are sent so the search screen can leave them out; the choice comes
		// back through onActivityResult with request code 0.
		String[] typeIds = new String[selectedTypeIds.size()];
		typeIds = selectedTypeIds.toArray(typeIds);
		intent.putExtra("data", typeIds);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void initLogic() {
		// Relies on selectedTypeIds and items from initViews and on listView from initListeners
		// already existing.
		isJingPin = getIntent().getBooleanExtra("isJp", false);
		isUpdate = getIntent().getBooleanExtra("update", false);
		final int mapNum = getIntent().getIntExtra("count", 0);
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("khda");
		// Rows are rebuilt from the server only when editing and the caller reports a positive
		// count; otherwise the passed list, if any, is reused and its type ids are recorded so
		// they cannot be added again.
		if (isUpdate && mapNum > 0) {// 从后台获取数据集合
			loadProducts(true);
		} else {
			NianXiaoLiangUploadVo uploadVo = (NianXiaoLiangUploadVo) getIntent().getSerializableExtra("data");// 获取已选的次
			// 级产品集合
			if (uploadVo != null) {// 编辑商品集合
				items = uploadVo.getList();
				if (items != null) {
					for (NianXiaoLiangVo nianXiaoLiangVo : items) {
						selectedTypeIds.add(nianXiaoLiangVo.getTypeId());
					}
				}
			}
			initAddView();
		}
	}

	/**
	 * 获取数据集合
	 */
	private void loadProducts(boolean isShow) {
		final RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());
		RequestVo requestVo = new RequestVo(getString(R.string.get_nian_xiao_liang_shang_pin), params, new NianXiaoLiangParser());
		requestData(requestVo, new DataCallback() {
			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((List<NianXiaoLiangVo>) paramObject, paramInt);
			}

			public void handleResult(List<NianXiaoLiangVo> paramObject, int paramInt) {
				// Codes 1 and -3 both keep the returned list. Whatever the code, LoadTask runs
				// afterwards, so initAddView is always reached and the screen is built even
				// when loading failed, with items left as it was.
				switch (paramInt) {
				case -3:
				case 1:
					products = paramObject;
					break;
				case -2:
					ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
					break;
				case -4:
					ToastUtils.showToast(getApplicationContext(), "您的手机没有注册，请注册后使用！");
					break;
				default:
					break;
				}
				new LoadTask().execute();
			}

		}, isShow, "正在加载数据...");
	}

	/**
	 * 初始化显示的组件
	 */
	private void initAddView() {
		// The input row is inflated separately and added as a list footer, so it stays below the
		// products already entered; it is attached before setAdapter, which older Android versions
		// require.
		View headerView = getLayoutInflater().inflate(R.layout.da_jian_cu_xiao_pin_add_view, null);
		selectLayout = (LinearLayout) headerView.findViewById(R.id.ll_select_spmc);
		TextView text = (TextView) headerView.findViewById(R.id.tv_mc);
		text.setText("产品类型");
		productNameView = (TextView) headerView.findViewById(R.id.tv_spmc);
		countEdit = (EditText) headerView.findViewById(R.id.et_qjjhl);
		addProductView = (TextView) headerView.findViewById(R.id.tv_addpro);
		productNameView.setText("请选择产品");
		addProductView.setText("添加产品");
		selectLayout.setOnClickListener(this);
		addProductView.setOnClickListener(this);
		// The adapter is given the items list itself, which is why addProduct only has to
		// add to items and call notifyDataSetChanged.
		adapter = new ProductAdapter(context, items);
		listView.addFooterView(headerView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		addButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initListeners() {
		titleView = (TextView) findViewById(R.id.tv_title);
		addButton = (Button) findViewById(R.id.btn_add);
		listView = (ListView) findViewById(R.id.listview);
		titleView.setText("年销量");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.khda_select_da_jian_cu_xiao_pin_layout);
		selectedTypeIds = new HashSet<String>();
		items = new ArrayList<NianXiaoLiangVo>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:// 选择产品
			if (data != null) {
				// The chosen product is only held as the tag until the user adds it or finishes;
				// choosing again replaces it.
				NianXiaoLiangVo javo = (NianXiaoLiangVo) data.getSerializableExtra("data");
				productNameView.setText(javo.getTypeName());
				productNameView.setTag(javo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int i, long arg3) {
	}

	/**
	 * 异步加载任务
	 * 
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<NianXiaoLiangVo>> {

		@Override
		protected List<NianXiaoLiangVo> doInBackground(Void... params) {
			return buildProducts(params);
		}

		@Override
		protected void onPostExecute(List<NianXiaoLiangVo> result) {
			finishLoad(result);
		}

		protected List<NianXiaoLiangVo> buildProducts(Void... params) {
			// Products are indexed by type id, so rows follow the order of the customer record's
			// list and stored entries whose id is not in the catalogue are skipped; e.g. catalogue
			// [A, B] and stored [{B,5},{A,3},{C,1}] give rows B with 5, then A with 3.
			if (products != null && !products.isEmpty()) {
				Map<String, NianXiaoLiangVo> productsMap = new HashMap<String, NianXiaoLiangVo>();
				for (NianXiaoLiangVo javo : products) {
					productsMap.put(javo.getTypeId(), javo);
				}
				List<FenJiuKhdaVo.ProductData> list = null;
				if (isJingPin) {
					list = khdaVo.getJsonJingPinYearSalesVolume();
				} else {
					list = khdaVo.getJsonYearSalesVolume();
				}
				if (list != null) {
					for (FenJiuKhdaVo.ProductData productData : list) {
						NianXiaoLiangVo javo = productsMap.get(productData.id);
						if (javo != null) {
							javo.setCountNumber(productData.amount);
							items.add(javo);
							selectedTypeIds.add(productData.id);
						}
					}
				}
				return items;
			}
			// With an empty or missing catalogue nothing is matched and items keeps whatever it
			// already held.
			return null;
		}

		/**
		 * Runs on the main thread after the background build, closing the loading dialog and then
		 * creating the list views.
		 */
		protected void finishLoad(List<NianXiaoLiangVo> data) {
			super.onPostExecute(data);
			dismissProgressDialog();
			initAddView();
		}
	}
}
