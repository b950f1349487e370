/*
 * Lets the user build a list of rebate products with quantities for a customer archive and return
 * it to the caller. A product picked in SearchProductActivity waits in the name view's tag until
 * "add product" appends it with the typed quantity, and selectedPids blocks adding a PID twice.
 * When opened for update with a positive "count" extra, the archive's saved rebates are matched in
 * LoadSelectedProductsTask against all products before the list footer is built; otherwise the
 * list comes from a FanLiUploadVo passed as "data". The add button returns the rows wrapped in a
 * new FanLiUploadVo.
 */
package com.ixlevel.work.khda;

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
import com.ixlevel.work.khda.adapter.FanLiAdapter;
import com.ixlevel.work.khda.domain.FanLiUploadVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo.ProductData;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.shenqing.SearchProductActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FanLiAddActvity extends BaseActivity {
	private FenJiuKhdaVo khdaVo;
	private boolean isUpdate = false;
	private TextView titleView, productNameView, addProductView;
	private Button addButton;
	private EditText quantityEdit;
	private ListView listView;
	private LinearLayout selectLayout;
	private FanLiAdapter adapter;
	private FanLiUploadVo uploadVo;
	private Set<String> selectedPids;
	private List<ProductVo> selectedProducts;
	private ProductDao productDao;
	private List<ProductVo> allProducts;// 所有商品，用于更新数据时匹配产品

	/**
	 * Only the PID set changes here; selectedProducts is not touched by this method.
	 */
	public void removeSelectedPid(String pid) { // 删除一条记录后判断此PID是否可重复添加
		selectedPids.remove(pid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			if (quantityEdit == null || productNameView == null) {
				break;// 数据尚未加载完成
			}
			String numString = quantityEdit.getText().toString().trim();
			Object tagObject = productNameView.getTag();
			// A product still in the tag with a typed quantity is appended before returning,
			// without the duplicate check that addProduct applies. If either is missing,
			// only the rows already listed are returned.
			if (tagObject != null && !TextUtils.isEmpty(numString)) {
				ProductVo vo = (ProductVo) tagObject;
				vo.setNum(Integer.parseInt(numString));// 设置产品数量
				selectedProducts.add(vo);
			}
			uploadVo = new FanLiUploadVo();
			uploadVo.setProductVos(selectedProducts);
			// The result reuses the launching intent, so its other extras travel back along with
			// "data".
			setResult(RESULT_OK, getIntent().putExtra("data", uploadVo));
			exitActivity();
			break;
		case R.id.ll_select_spmc:
			selectProduct();
			break;
		case R.id.tv_addpro:
			addProduct();
			break;
		}
	}

	/**
	 * Checks run in the order quantity, product, duplicate; each failure shows a toast and leaves
	 * the form unchanged. Example: picking PID P1 with quantity 3 adds P1 x3 and records P1, so
	 * picking P1 again is rejected until removeSelectedPid("P1") is called.
	 */
	private void addProduct() {
		String numString = quantityEdit.getText().toString().trim();
		if (TextUtils.isEmpty(numString)) {
			ToastUtils.showToast(getApplicationContext(), "数量不能为空！");
			return;
		}

		Object tagObject = productNameView.getTag();
		if (tagObject == null) {
			ToastUtils.showToast(getApplicationContext(), "商品不能为空！");
			return;
		}
		
		ProductVo vo = (ProductVo) tagObject;
		if (selectedPids.contains(vo.getPid())) {
			ToastUtils.showToast(getApplicationContext(), "不能重复添加！");
			return;
		}
		vo.setNum(Integer.parseInt(numString));
		selectedProducts.add(vo);
		selectedPids.add(vo.getPid());
		adapter.notifyDataSetChanged(); // 刷新列表
		productNameView.setText("请选择商品"); // 重置默认值
		// Clearing the tag makes the next add fail with the empty-product toast until a new pick
		// arrives.
		productNameView.setTag(null);
		quantityEdit.getText().clear();
	}

	private void selectProduct() {
		Intent intent = new Intent(context, SearchProductActivity.class);
		String[] selectPids = new String[selectedProducts.size()];
		intent.putExtra("selects", selectedPids.toArray(selectPids)); // 当前已选择的PID
		startActivityForResult(intent, 0);
	}

	@Override
	protected void initLogic() {
		titleView.setText("返利");
		khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("khda");
		isUpdate = getIntent().getBooleanExtra("update", false);// 是否为更新数据
		int storeType = getIntent().getIntExtra("count", 0);
		// Only an update with a positive "count" loads the archive's saved rebates; every other
		// case takes the list passed in "data", or starts empty.
		if (isUpdate && storeType > 0) {
			productDao = new ProductDao(getApplicationContext());
			// The local table is used when it has rows; the server is asked only when it is empty.
			allProducts = productDao.queryAll();
			if (allProducts != null&&!allProducts.isEmpty()) {
				new LoadSelectedProductsTask().execute();
			} else {
				loadAllProducts(true);// 获取所有商品数据，用于更新数据
			}
		} else {
			FanLiUploadVo dataVo = (FanLiUploadVo) getIntent().getSerializableExtra("data");
			if (dataVo != null) {
				selectedProducts = dataVo.getProductVos();
				if (selectedProducts != null)
					for (ProductVo vo : selectedProducts) {
						selectedPids.add(vo.getPid());
					}
			}
			initAddView();
		}
	}

	private void loadAllProducts(boolean withDialog) {
		RequestParams params = new RequestParams();
		params.put("sjhm", BaseApplication.getInstance().getLoginName());// 手机号
		ProductListParser parser = new ProductListParser();
		RequestVo vo = new RequestVo(getString(R.string.get_all_products),
				params, parser);
		requestData(vo, new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((List<ProductVo>) paramObject, paramInt);
			}

			public void handleResult(List<ProductVo> list, int code) {
				// Codes 1 and -3 pass through; any other code dismisses the dialog and shows a
				// toast. For every code the returned list is stored and the matching task is
				// started.
				switch (code) {
				case 1:
					break;
				case -3:
					break;
				default:
					dismissProgressDialog();
					ToastUtils.showToast(getApplicationContext(), "获取商品数据失败！请检查网络连接");
					break;
				}
				allProducts = list;
				new LoadSelectedProductsTask().execute();
			};
		}, withDialog, "正在加载数据...");
	}

	private void initAddView() {
		View view = getLayoutInflater().inflate(
				R.layout.da_jian_cu_xiao_pin_add_view, null);
		selectLayout = (LinearLayout) view.findViewById(R.id.ll_select_spmc);
		productNameView = (TextView) view.findViewById(R.id.tv_spmc);
		TextView tv = (TextView) view.findViewById(R.id.tv_mc);
		tv.setText("商品名称");
		quantityEdit = (EditText) view.findViewById(R.id.et_qjjhl);
		addProductView = (TextView) view.findViewById(R.id.tv_addpro);
		productNameView.setText("请选择商品");
		addProductView.setText("添加商品");
		selectLayout.setOnClickListener(this);
		addProductView.setOnClickListener(this);
		listView.addFooterView(view);
		// The adapter holds this list object, so selectedProducts must already be the final list
		// when this runs.
		adapter = new FanLiAdapter(context, selectedProducts);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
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
		// Created here because initLogic and onClick add to them.
		selectedPids = new HashSet<String>();
		selectedProducts = new ArrayList<ProductVo>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			if (data != null) {
				ProductVo vo = (ProductVo) data.getSerializableExtra("data");
				productNameView.setText(vo.getProductName());
				productNameView.setTag(vo);// 保存产品的信息，数量后面单独添加
			}
			break;
		}
	}

	private class LoadSelectedProductsTask extends
			AsyncTask<Void, Void, List<ProductVo>> {

		@Override
		protected void onPostExecute(List<ProductVo> result) {
			refreshView(result);
		}

		@Override
		protected List<ProductVo> doInBackground(Void... params) {
			return buildSelectedList(params);
		}

		/**
		 * Builds a PID-to-product map, then walks the archive's rebate entries in their own order,
		 * so the rows follow the archive. Amounts are parsed as float and cut to int: "2.9"
		 * becomes 2. An empty amount keeps the product's existing num.
		 */
		protected List<ProductVo> buildSelectedList(Void... params) {
			if (allProducts == null || allProducts.isEmpty())
				return null;
			Map<String, ProductVo> allMaps = new HashMap<String, ProductVo>();
			for (ProductVo vo : allProducts) {
				allMaps.put(vo.getPid(), vo);
			}
			List<ProductData> productDatas = khdaVo.getJsonProductFanLi();
			ProductVo temp = null;
			if (productDatas != null) {
				for (ProductData p : productDatas) {
					temp = allMaps.get(p.id);
					if (temp == null) {
						continue;
					}
					String num = p.amount;
					if (!TextUtils.isEmpty(num)) {
						temp.setNum((int) Float.valueOf(num).floatValue());
					}
					selectedProducts.add(temp);
					selectedPids.add(p.id);
				}
			}
			return selectedProducts;
		}

		protected void refreshView(List<ProductVo> result) {
			super.onPostExecute(result);
			// Components are built only after matching, so the adapter starts with the preselected
			// rows.
			initAddView();// 初始化布局信息
			dismissProgressDialog();
		}
	}
}
