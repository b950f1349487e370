/*
 * Builds a price request form and posts it to the server. The form holds a customer, a tax flag, a
 * price type, a payment method, a gist, and any number of product rows with a price and a policy.
 * Product rows live in four parallel lists (name views, price edits, policy edits, select
 * layouts), where index i always names the same row; index 0 is the row from the main layout, and
 * addProductRow appends the rest. The form is filled from a saved draft in the "sp_jia_ge"
 * preferences, from a passed-in record when "update" is set, or from an imported record fetched by
 * loadDetail. Pickers started with request codes 0 to 3 report back through onActivityResult, and
 * a successful submit clears the whole draft store.
 */
package com.ixlevel.work.shenqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.adapter.ProductAdapter;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.SelectKhActivity;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.shenqing.parser.JiaGeDetailParser;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.ixlevel.work.shenqing.domain.JiaGeInfo;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;
import com.ixlevel.work.shenqing.domain.JiageShowInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新建价格申请
 */
public class JiaGeAddActivity extends BaseActivity {

	/**
	 * Approver picker row. It is shown only outside fixed-workflow mode, and its click opens the
	 * contact selector with request code 1.
	 */
	private LinearLayout userLayout;
	private TextView userNameText;

	private Button sendButton;

	/** 审批流程模式 */
	private boolean isWorkflowMode;
	/** 固定流程容器 */
	private LinearLayout workflowLayout;
	/** 固定流程下拉列表 */
	private Spinner workflowSpinner;
	/**
	 * Created only after the workflow list arrives. Until then the spinner has no adapter, so a
	 * submit in workflow mode finds no selected item.
	 */
	private FlowSpinnerAdapter spinnerAdapter;

	private RelativeLayout customerLayout;
	private TextView customerNameText;

	private RadioGroup taxGroup;
	private RadioButton taxIncludeRadio;
	private RadioButton taxExcludeRadio;
	private RadioGroup priceTypeGroup;
	private RadioButton arrivalPriceRadio;
	private RadioButton factoryPriceRadio;
	private EditText paymentEdit;
	private LinearLayout contentLayout;
	private EditText gistEdit;

	/**
	 * Each row's name TextView carries the chosen ProductVo as its tag, and saveDraft, submit and
	 * collectSelectedIds read that tag back. The tag, not the shown text, is what counts as the
	 * selected product.
	 */
	private List<TextView> productNameViews;
	private List<EditText> priceEdits;
	private List<EditText> policyEdits;
	private List<LinearLayout> productLayouts;

	private TextView addProductView;
	private ProductDao productDao;
	/**
	 * Comes from the local ProductDao, or from the server when the local list is empty.
	 * applyIntentData runs only once this list is available.
	 */
	private List<ProductVo> products;
	private ProductAdapter productAdapter;
	private FenJiuKhdaDao customerDao;

	private LinearLayout importLayout;
	private Button importButton;

	/** 已选择的客户 */
	private FenJiuKhdaVo customer = null;

	/**
	 * Scratch values shared between onClick and onActivityResult. currentNameView and
	 * currentUnitView point at the row whose picker was opened, so the product returned with
	 * request code 2 lands in that row.
	 */
	private ProductVo currentProduct;
	private TextView currentNameView;
	private TextView currentUnitView;
	/**
	 * Chosen via request code 1 or restored from the draft. Only its username and nick are used.
	 */
	private User approver;

	private SharedPreferences prefs;
	private Gson gson;

	/** 传递过来的标志，是否是更新已保存的数据 */
	private boolean isUpdate = false;
	/** 记录已选商品id */
	private List<String> selectedProductIds;

	{
		// selectedProductIds starts empty so onActivityResult can call contains on it even before
		// any picker was opened.
		isWorkflowMode = false;
		selectedProductIds = new ArrayList<String>();
	}

	@Override
	protected void initViews() {
		// The preferences file and Gson are created here because restoreDraft, saveDraft and the
		// submit success path all use them.
		setContentView(R.layout.shen_qing_jiage_add_layout);

		prefs = getSharedPreferences("sp_jia_ge", Context.MODE_PRIVATE);
		gson = new Gson();
	}

	@Override
	protected void initLogic() {
		// Cached products are used when present; otherwise loadProducts fetches them and calls
		// applyIntentData from its callback. In both paths the form is filled only after products
		// exist. If the remote load ends with any flag other than 1 or -3, applyIntentData is
		// never called, so no draft or passed record is applied.
		productDao = new ProductDao(getApplicationContext());
		products = productDao.queryAll();
		if (products == null || products.isEmpty()) {
			loadProducts(true);
		} else {
			productAdapter = new ProductAdapter(context, products);

			applyIntentData();
		}

		Intent intent = getIntent();
		// "isgdlc" selects between a fixed workflow chosen in a spinner and a single approver
		// picked by hand. The two layouts are shown exclusively, and submit validates whichever is
		// active. This uses views assigned in initListeners, so that must have run first.
		isWorkflowMode = intent.getBooleanExtra("isgdlc", false);
		if (isWorkflowMode) {
			userLayout.setVisibility(View.GONE);
			workflowLayout.setVisibility(View.VISIBLE);
		} else {
			userLayout.setVisibility(View.VISIBLE);
			workflowLayout.setVisibility(View.GONE);
		}
		if (isWorkflowMode) {
			loadWorkflows();
		}
	}

	/**
	 * 加载固定流程数据
	 */
	private void loadWorkflows() {
		// Asks the server for fixed workflows of type "price" for the logged-in user, and the
		// parsed list fills the spinner.
		RequestParams params = new RequestParams();
		BaseApplication application = BaseApplication.getInstance();
		String loginName = application.getLoginName();
		params.put("login", loginName);
		params.put("gdlclx", "price");
		JsonResponseParser parser = new JsonResponseParser();
		String url = "/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx";
		RequestVo requestVo = new RequestVo(url, params, parser);
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object object, int downloadedFlag) {

				@SuppressWarnings("unchecked")
				List<GuDingLiuChengVo> result = (List<GuDingLiuChengVo>) object;
				handleResult(result, downloadedFlag);
			}

			public void handleResult(List<GuDingLiuChengVo> result, int downloadedFlag) {
				// Flags 1 and -3 are both handled as data available, and -2 and -4 show an error
				// toast. Every branch dismisses the progress dialog shown for this request.
				switch (downloadedFlag) {
					case 1:
					case -3:
						// 数据已加载
						if (result != null) {
							spinnerAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item, getContext(),
									result);
							workflowSpinner.setAdapter(spinnerAdapter);
							spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						}
						dismissProgressDialog();
						break;
					case -2:
						// 加载服务器数据错误
						ToastUtils.show(BaseApplication.getInstance(), "获取数据失败！");
						dismissProgressDialog();
						break;
					case -4:
						// 手机号未注册异常
						ToastUtils.show(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
						dismissProgressDialog();
						break;
					default:
						dismissProgressDialog();
						break;
				}
			}
		}, true, "正在加载数据．．．");
	}

	private void loadProducts(boolean isLoadRemoteData) {
		RequestParams params = new RequestParams();
		BaseApplication application = BaseApplication.getInstance();
		String loginName = application.getLoginName();
		// The login name is sent under "sjhm" here, unlike "login" in the other requests.
		params.put("sjhm", loginName);
		ProductListParser parser = new ProductListParser();
		String url = getString(R.string.get_all_products);
		RequestVo requestVo = new RequestVo(url, params, parser);

		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object object, int downloadedFlag) {

				@SuppressWarnings("unchecked")
				List<ProductVo> result = (List<ProductVo>) object;
				handleResult(result, downloadedFlag);
			}

			public void handleResult(List<ProductVo> result, int downloadedFlag) {
				// On success the product list and adapter are replaced and the form is filled. On
				// any other flag only the dialog is dismissed, and products stay unchanged.
				switch (downloadedFlag) {
					case 1:
					case -3:
						// 数据已加载
						products = result;
						productAdapter = new ProductAdapter(context, products);

						applyIntentData();

						dismissProgressDialog();
						break;
					default:
						dismissProgressDialog();
						break;
				}
			}
		}, isLoadRemoteData, "正在加载数据...");
	}

	/**
	 * 分析其他界面传递过来的数据
	 */
	private void applyIntentData() {
		Intent intent = getIntent();
		// With "update" set, the form shows a server record passed as "data" (list entry) and
		// "datas" (detail). Both must be present, otherwise a toast is shown and the form stays
		// empty. Without "update", the last draft is restored.
		isUpdate = intent.getBooleanExtra("update", false);
		if (isUpdate) {
			JiaGeListServerDataInfoVo.JiaGeListInfo jiaGeListInfo = (JiaGeListServerDataInfoVo.JiaGeListInfo) intent
					.getSerializableExtra("data");
			JiageShowInfo jiageShowInfo = (JiageShowInfo) intent.getSerializableExtra("datas");
			if (jiaGeListInfo == null || jiageShowInfo == null) {
				ToastUtils.show(getApplicationContext(), "对象未找到！");
				return;
			}
			fillForm(jiaGeListInfo, jiageShowInfo);
		} else {
			// 恢复之前编辑的数据
			restoreDraft();
		}
	}

	/**
	 * 恢复之前保存的数据，及草稿数据
	 */
	private void restoreDraft() {
		// Each draft key is optional. A missing customer or approver leaves those fields unset, a
		// missing tax value (default 0) selects tax excluded, and any price type other than 到岸价
		// selects 出厂价.
		String khdaData = prefs.getString("sp_khda", null);
		if (!TextUtils.isEmpty(khdaData)) {
			customer = gson.fromJson(khdaData, new TypeToken<FenJiuKhdaVo>() {}.getType());
			if (customer != null) {
				customerNameText.setText(customer.getName() + "");
			}
		}
		int hanshui = prefs.getInt("sp_han_shui", 0);
		if (hanshui == 1) {
			taxIncludeRadio.setChecked(true);
		} else {
			taxExcludeRadio.setChecked(true);
		}
		String jiagType = prefs.getString("sp_jia_ge_lei_xing", null);
		if ("到岸价".equals(jiagType)) {
			arrivalPriceRadio.setChecked(true);
		} else {
			factoryPriceRadio.setChecked(true);
		}
		String payType = prefs.getString("sp_fu_kuan_fang_shi", null);
		paymentEdit.setText(payType);
		String bzData = prefs.getString("sp_bz", null);
		gistEdit.setText(bzData);
		String userData = prefs.getString("sp_user", null);
		if (!TextUtils.isEmpty(userData)) {
			approver = gson.fromJson(userData, new TypeToken<User>() {}.getType());
			if (approver != null) {
				userNameText.setText(approver.getNick());
			}
		}
		// The saved rows rebuild the table. Row 0 already exists, and each later entry calls
		// addProductRow first so that index i in the parallel lists matches entry i; for three
		// saved rows, two rows are added. A row saved without a product id gets no tag, so it
		// counts as having no product.
		String aa = prefs.getString("sp_data", null);
		if (!TextUtils.isEmpty(aa)) {
			List<JiaGeInfo> data = gson.fromJson(aa, new TypeToken<List<JiaGeInfo>>() {}.getType());
			if (data != null && !data.isEmpty()) {
				JiaGeInfo dt;
				for (int i = 0; i < data.size(); i++) {
					dt = data.get(i);
					currentProduct = new ProductVo();
					currentProduct.setPid(dt.getProductId());
					currentProduct.setProductName(dt.getProduct());
					currentProduct.setSpec(dt.getSpec());
					if (i != 0) {
						addProductRow();
					}
					currentNameView = (TextView) productLayouts.get(i).findViewById(R.id.tv_spmc);
					if (!TextUtils.isEmpty(dt.getProductId())) {
						currentNameView.setText(dt.getProduct());
						currentNameView.setTag(currentProduct);
					}
					priceEdits.get(i).setText(dt.getPrice() + "");
					policyEdits.get(i).setText(dt.getPolicy() + "");
				}
			}
		}
	}

	/**
	 * 根据服务器传回的数据填充界面
	 * 
	 * @param jiaGeListInfo
	 * @param jiageShowInfo
	 */
	private void fillForm(final JiaGeListServerDataInfoVo.JiaGeListInfo jiaGeListInfo,
			final JiageShowInfo jiageShowInfo) {
		/* 加载客户档案 */
		if (customerDao == null) {
			customerDao = FenJiuKhdaDao.getInstance(getApplicationContext());
		}
		// The customer is looked up locally by name. If it is not found, customer stays null and
		// submit will refuse until one is picked again.
		customer = customerDao.queryByName(jiaGeListInfo.customer);
		if (customer == null) {
			ToastUtils.show(getApplicationContext(), "客户未找到！请重新选择");
		} else {
			customerNameText.setText(jiaGeListInfo.customer + "");
		}

		// Only the exact value 否 selects tax excluded; anything else, including null, selects tax
		// included.
		if ("否".equals(jiaGeListInfo.includeTax)) {
			taxExcludeRadio.setChecked(true);
		} else {
			taxIncludeRadio.setChecked(true);
		}

		if ("到岸价".equals(jiageShowInfo.getPriceType())) {
			arrivalPriceRadio.setChecked(true);
		} else {
			factoryPriceRadio.setChecked(true);
		}

		paymentEdit.setText(jiageShowInfo.getPaymentMethod() + "");
		gistEdit.setText(jiageShowInfo.getGist() + "");

		List<JiaGeInfo> jiaGeInfoList = jiageShowInfo.getDetailInfo();
		if (jiaGeInfoList != null && !jiaGeInfoList.isEmpty()) {
			// 清除原来的填充栏，只保留第一个
			int count = contentLayout.getChildCount();
			if (count > 1) {
				contentLayout.removeViews(1, count - 1);
			}
			if (priceEdits != null) {
				int size = priceEdits.size();
				for (int i = size; i > 1; i--) {
					priceEdits.remove(i - 1);
				}
			}
			if (policyEdits != null) {
				int size = policyEdits.size();
				for (int i = size; i > 1; i--) {
					policyEdits.remove(i - 1);
				}
			}
			if (productLayouts != null) {
				int size = productLayouts.size();
				for (int i = size; i > 1; i--) {
					productLayouts.remove(i - 1);
				}
			}
			if (productNameViews != null) {
				int size = productNameViews.size();
				for (int i = size; i > 1; i--) {
					productNameViews.remove(i - 1);
				}
			}

			JiaGeInfo jiaGeInfo;
			// Rows are rebuilt the same way as in restoreDraft: row 0 is reused, and each later
			// entry appends a row before its views are looked up by index. Here every row gets a
			// ProductVo tag, even if the product id is empty.
			for (int i = 0; i < jiaGeInfoList.size(); i++) {
				jiaGeInfo = jiaGeInfoList.get(i);
				currentProduct = new ProductVo();
				currentProduct.setPid(jiaGeInfo.getProductId());
				currentProduct.setProductName(jiaGeInfo.getProduct());
				currentProduct.setSpec(jiaGeInfo.getSpec());
				if (i != 0) {
					addProductRow();
				}
				currentNameView = (TextView) productLayouts.get(i).findViewById(R.id.tv_spmc);
				currentNameView.setText(jiaGeInfo.getProduct());
				currentNameView.setTag(currentProduct);
				priceEdits.get(i).setText(jiaGeInfo.getPrice() + "");
				policyEdits.get(i).setText(jiaGeInfo.getPolicy() + "");
			}
		}
	}

	@Override
	protected void initListeners() {
		// All views are looked up here, and the first product row from the main layout is
		// registered as index 0 of the parallel lists. addProductRow must register its views in
		// the same order.
		userLayout = (LinearLayout) findViewById(R.id.ll_selected_user);
		userNameText = (TextView) findViewById(R.id.tv_user);
		sendButton = (Button) findViewById(R.id.btn_send);
		customerLayout = (RelativeLayout) findViewById(R.id.rl_khmc);
		customerNameText = (TextView) findViewById(R.id.tv_khmc);
		taxGroup = (RadioGroup) findViewById(R.id.rg_hs);
		taxIncludeRadio = (RadioButton) findViewById(R.id.rb_s);
		taxExcludeRadio = (RadioButton) findViewById(R.id.rb_f);
		priceTypeGroup = (RadioGroup) findViewById(R.id.rg_jiage);
		arrivalPriceRadio = (RadioButton) findViewById(R.id.rb_daj);
		factoryPriceRadio = (RadioButton) findViewById(R.id.rb_ccj);
		paymentEdit = (EditText) findViewById(R.id.et_fkfs);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		gistEdit = (EditText) findViewById(R.id.et_bz);

		productNameViews = new ArrayList<TextView>();
		priceEdits = new ArrayList<EditText>();
		policyEdits = new ArrayList<EditText>();
		productLayouts = new ArrayList<LinearLayout>();
		EditText priceEdit = (EditText) findViewById(R.id.et_price);
		priceEdits.add(priceEdit);
		EditText policyEdit = (EditText) findViewById(R.id.et_zheng_ce);
		policyEdits.add(policyEdit);
		TextView nameView = (TextView) findViewById(R.id.tv_spmc);
		productNameViews.add(nameView);
		TextView unitView = (TextView) findViewById(R.id.tv_dj);
		LinearLayout productLayout = (LinearLayout) findViewById(R.id.ll_select_spmc);
		// The unit label is stored as the select layout's tag so onClick can find the label of the
		// clicked row.
		productLayout.setTag(unitView);
		productLayout.setOnClickListener(this);
		productLayouts.add(productLayout);
		addProductView = (TextView) findViewById(R.id.tv_addpro);

		importLayout = (LinearLayout) findViewById(R.id.ll_import);
		importButton = (Button) findViewById(R.id.btn_import);

		workflowLayout = (LinearLayout) findViewById(R.id.ll_shenpi_liu_cheng);
		workflowSpinner = (Spinner) findViewById(R.id.splclx_spinner);
	}

	@Override
	protected void loadData() {
		// Click listeners are attached here, on views found in initListeners.
		customerLayout.setOnClickListener(this);
		customerLayout.setOnClickListener(this);
		addProductView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		importButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Request codes used with onActivityResult: 0 customer, 1 approver, 2 product, 3 import.
		switch (v.getId()) {
			case R.id.rl_khmc:
				// 选择客户档案
				startActivityForResult(new Intent(context, SelectKhActivity.class), 0);
				break;
			case R.id.tv_addpro:
				addProductRow();
				break;
			case R.id.ll_select_spmc:
				// The clicked view is the row's select layout, so its own tv_spmc and its tag
				// identify which row will receive the picked product.
				TextView tv = (TextView) v.findViewById(R.id.tv_spmc);
				currentNameView = tv;
				currentUnitView = (TextView) v.getTag();
				// 打开选择产品的界面
				openProductSearch(tv);
				break;
			case R.id.btn_send:
				// 提交数据
				submit();
				break;
			case R.id.ll_selected_user:
				// 选择审批用户
				startActivityForResult(new Intent(context, ShenQingShenPiSelectContactsActivity.class), 1);
				break;
			case R.id.btn_import:
				startImportActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * 载入导入界面
	 */
	private void startImportActivity() {
		Intent importIntent = new Intent(context, FenjiuQingJiaMainActivity.class);
		// Opens the list screen in import mode with type 5. A record picked there comes back with
		// request code 3.
		importIntent.putExtra("type", 5);
		importIntent.putExtra("import", true);
		startActivityForResult(importIntent, 3);
	}

	/**
	 * 打开选择产品的界面
	 * 
	 * @param tv
	 */
	private void openProductSearch(TextView tv) {
		Intent searchProductIntent = new Intent(context, SearchProductActivity.class);
		// The already chosen ids are rebuilt from the row tags before each search and passed as
		// "selects". The same list is then used in onActivityResult to ignore a duplicate choice.
		selectedProductIds = collectSelectedIds();
		String[] keys = new String[selectedProductIds.size()];
		searchProductIntent.putExtra("selects", selectedProductIds.toArray(keys));
		startActivityForResult(searchProductIntent, 2);
	}

	/**
	 * 已选商品的id
	 * 
	 * @return
	 */
	private List<String> collectSelectedIds() {
		// Rows without a tag or with an empty product id are skipped, so the result may be shorter
		// than the number of rows.
		List<String> ids = new ArrayList<String>();
		if (productNameViews != null && !productNameViews.isEmpty()) {
			ProductVo productVo;
			for (TextView tv : productNameViews) {
				productVo = (ProductVo) tv.getTag();
				if (productVo != null && !TextUtils.isEmpty(productVo.getPid())) {
					ids.add(productVo.getPid());
				}
			}
		}
		return ids;
	}

	@Override
	public void onBackPressed() {
		// Only new requests keep a draft, and only once the form was filled; leaving an edit of an
		// existing record saves nothing.
		if (!isUpdate && productAdapter != null) {
			saveDraft();
		}
		super.onBackPressed();
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		// Customer and approver are written only when set, so an earlier stored value stays if the
		// current one is null. Tax is stored as 1 or 0 and price type as its label. If no radio is
		// checked, the old value remains.
		Editor editor = prefs.edit();
		if (customer != null) {
			String khdaData = gson.toJson(customer);
			editor.putString("sp_khda", khdaData);
		}
		int checkId = taxGroup.getCheckedRadioButtonId();
		switch (checkId) {
			case R.id.rb_s:
				editor.putInt("sp_han_shui", 1);
				break;
			case R.id.rb_f:
				editor.putInt("sp_han_shui", 0);
				break;
			default:
				break;
		}
		checkId = priceTypeGroup.getCheckedRadioButtonId();
		switch (checkId) {
			case R.id.rb_daj:
				editor.putString("sp_jia_ge_lei_xing", "到岸价");
				break;
			case R.id.rb_ccj:
				editor.putString("sp_jia_ge_lei_xing", "出厂价");
				break;
			default:
				break;
		}
		String paymentDetail = paymentEdit.getText().toString().trim();
		editor.putString("sp_fu_kuan_fang_shi", paymentDetail);
		String regard = gistEdit.getText().toString().trim();
		editor.putString("sp_bz", regard);
		if (approver != null) {
			String signerData = gson.toJson(approver);
			editor.putString("sp_user", signerData);
		}
		List<JiaGeInfo> data = new ArrayList<JiaGeInfo>();
		JiaGeInfo jiaGeInfo;
		ProductVo product;
		String price;
		String policy;
		// Every row is saved, including rows with no product and an empty price. The list is
		// therefore non-empty whenever at least one row exists, and restoreDraft recreates the
		// same number of rows.
		for (int i = 0; i < productNameViews.size(); i++) {
			jiaGeInfo = new JiaGeInfo();
			product = (ProductVo) productNameViews.get(i).getTag();
			if (product != null) {
				jiaGeInfo.setProductId(product.getPid());
				jiaGeInfo.setProduct(product.getProductName());
				jiaGeInfo.setSpec(product.getSpec());
			}
			// 价格
			price = priceEdits.get(i).getText().toString().trim();
			jiaGeInfo.setPrice(price);

			// 政策
			policy = policyEdits.get(i).getText().toString().trim();
			jiaGeInfo.setPolicy(policy);
			data.add(jiaGeInfo);
		}
		if (!data.isEmpty()) {
			String value = gson.toJson(data);
			editor.putString("sp_data", value);
		}
		// commit writes synchronously, so the draft is stored before super.onBackPressed leaves
		// the screen.
		editor.commit();
	}

	/**
	 * 提交数据到服务器
	 */
	private void submit() {
		// Checks run in this order and stop at the first failure: customer, then workflow or
		// approver depending on mode, then gist, then the product rows.
		if (customer == null) {
			ToastUtils.show(getApplicationContext(), "客户档案不能为空！");
			return;
		}
		// The spinner selection is read in both modes but only used in workflow mode.
		Object object = workflowSpinner.getSelectedItem();
		if (isWorkflowMode) {
			if (object == null) {
				ToastUtils.show(getApplicationContext(), "审批流程不能为空！");
				return;
			}
		} else {
			if (approver == null || TextUtils.isEmpty(approver.getUsername())) {
				ToastUtils.show(getApplicationContext(), "审批人不能为空！");
				return;
			}
		}

		RequestParams params = new RequestParams();
		params.put("action", "Add");
		BaseApplication application = BaseApplication.getInstance();
		String loginName = application.getLoginName();
		params.put("login", loginName);
		params.put("customer", customer.getId());// 客户id
		params.put("paymentMethod", paymentEdit.getText().toString().trim());
		if (isWorkflowMode) {
			params.put("gdlcId", ((GuDingLiuChengVo) object).getGdlcId());
		} else {
			params.put("approver", approver.getUsername());
		}
		String gistDetail = gistEdit.getText().toString().trim();
		if (TextUtils.isEmpty(gistDetail)) {
			ToastUtils.show(getApplicationContext(), "主旨内容不能为空！");
			return;
		}
		params.put("gist", gistDetail);

		// If neither radio is checked, includeTax or priceType is simply not sent.
		int checkId = taxGroup.getCheckedRadioButtonId();
		switch (checkId) {
			case R.id.rb_s:
				params.put("includeTax", 1);
				break;
			case R.id.rb_f:
				params.put("includeTax", 0);
				break;
			default:
				break;
		}
		checkId = priceTypeGroup.getCheckedRadioButtonId();
		switch (checkId) {
			case R.id.rb_daj:
				params.put("priceType", "到岸价");
				break;
			case R.id.rb_ccj:
				params.put("priceType", "出厂价");
				break;
			default:
				break;
		}

		List<Map<String, Object>> productList = new ArrayList<Map<String, Object>>();
		boolean hasProduct;// 产品已选择
		boolean hasPrice;// 价格已填写
		ProductVo product;
		String price;
		String policy;
		for (int i = 0; i < productNameViews.size(); i++) {
			product = (ProductVo) productNameViews.get(i).getTag();
			hasProduct = product != null;
			price = priceEdits.get(i).getText().toString().trim();
			hasPrice = !TextUtils.isEmpty(price);
			// A row with neither product nor price is skipped, and a row with exactly one of them
			// stops the submit. For example, a chosen product with an empty price, or a price of
			// 12 with no product, both show the fill-in toast. Only rows with both become entries,
			// and an empty policy is sent as 无.
			if (hasPrice || hasProduct) {
				if ((!hasPrice && hasProduct) || (hasPrice && !hasProduct)) {
					ToastUtils.show(getApplicationContext(), "请填写完成后提交！");
					return;
				}

				Map<String, Object> pv = new HashMap<String, Object>();
				pv.put("product", product.getPid());
				pv.put("price", price);
				policy = policyEdits.get(i).getText().toString().trim();
				if (TextUtils.isEmpty(policy)) {
					pv.put("policy", "无");
				} else {
					pv.put("policy", policy);
				}
				productList.add(pv);
			}
		}
		// At least one complete row is required; rows that are all empty give this toast.
		if (productList.isEmpty()) {
			ToastUtils.show(getApplicationContext(), "请至少添加一种商品！");
			return;
		}
		// The rows go as one JSON array in "priceDetail", each an object with a product id, a
		// price and a policy.
		String jsonData = gson.toJson(productList);
		params.put("priceDetail", jsonData);

		// Unlike the other requests, this post goes directly through the shared AsyncHttpClient
		// with a full URL built from a fixed prefix and the string resource. Progress is therefore
		// shown in onStart and hidden in onFinish.
		String url = "https://www.server.example/oa" + getString(R.string.shenqing_jiage);
		AsyncHttpClient client = NetworkUtils.getClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在提交数据...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String str = new String(arg2, "UTF-8");
					System.out.println(str);
					JSONObject object = new JSONObject(str);
					// Success means the "result" field equals "ok": the whole preferences file is
					// then cleared, removing the draft, and the screen closes with RESULT_OK.
					// Otherwise the server's "msg" is shown. Parse errors show a failure toast.
					boolean isSuc = "ok".equals(object.getString("result"));
					if (isSuc) {
						Editor editor = prefs.edit();
						editor.clear();
						editor.commit();
						ToastUtils.show(getApplicationContext(), "提交成功！");
						setResult(RESULT_OK);
						exitActivity();
					} else {
						String msg = object.getString("msg");
						ToastUtils.show(getApplicationContext(), msg + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(getApplicationContext(), "提交数据失败！");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The HTTP status code is appended to the toast.
				ToastUtils.show(getApplicationContext(), "提交数据失败！" + arg0);
			}
		});
	}

	/**
	 * 添加一行填写价格相关信息
	 */
	@SuppressLint("InflateParams")
	private void addProductRow() {
		// Registers the new row in the four parallel lists in the same order as initListeners, so
		// the row's index stays consistent across them, then appends it to the container.
		View newRow = getLayoutInflater().inflate(R.layout.jiage_add_product_layout, null);
		TextView unitView = (TextView) newRow.findViewById(R.id.tv_dj);
		EditText priceEdit = (EditText) newRow.findViewById(R.id.et_price);
		priceEdits.add(priceEdit);
		EditText policyEdit = (EditText) newRow.findViewById(R.id.et_zheng_ce);
		policyEdits.add(policyEdit);
		TextView nameView = (TextView) newRow.findViewById(R.id.tv_spmc);
		productNameViews.add(nameView);
		LinearLayout productLayout = (LinearLayout) newRow.findViewById(R.id.ll_select_spmc);
		productLayout.setTag(unitView);
		productLayout.setOnClickListener(this);
		productLayouts.add(productLayout);
		contentLayout.addView(newRow);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled picker returns here without changing the form.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 0:
				// 修改了处理该事件的客户档案
				if (data != null) {
					// The picked customer replaces the current one and is shown by name.
					customer = (FenJiuKhdaVo) data.getSerializableExtra("data");
					customerNameText.setText(customer.getName() + "");
				}
				break;
			case 1:
				// 选取审批人
				if (data == null) {
					return;
				}
				String signer = data.getStringExtra("username");
				String signerName = data.getStringExtra("nick");
				// An existing approver object is reused; only its username and nick are
				// overwritten.
				if (approver == null) {
					approver = new User();
				}
				approver.setUsername(signer);
				approver.setNick(signerName);
				userNameText.setText(signerName);
				break;
			case 2:
				// 选择商品的返回信息
				if (data != null) {
					currentProduct = (ProductVo) data.getSerializableExtra("data");
					// A product already chosen in another row is ignored, and the row is left as
					// it was.
					if (selectedProductIds.contains(currentProduct.getPid())) {
						return;
					}
					selectedProductIds.add(currentProduct.getPid());
					StringBuilder sb = new StringBuilder();
					// The label is the bare name when both spec and description are empty,
					// otherwise "name(description/spec)". For name A, description B and spec 500ml
					// it reads A(B/500ml).
					if (TextUtils.isEmpty(currentProduct.getSpec())
							&& TextUtils.isEmpty(currentProduct.getDescription())) {
						sb.append(currentProduct.getProductName());
					} else {
						sb.append(currentProduct.getProductName()).append('(').append(currentProduct.getDescription())
								.append('/').append(currentProduct.getSpec()).append(')');
					}
					currentNameView.setText(sb);
					currentNameView.setTag(currentProduct);

					StringBuffer sb2 = new StringBuffer();
					// The unit label becomes 单价(元) with no unit, or 单价(元/瓶) when the unit is 瓶.
					sb2.append("单价(元");
					String unit = currentProduct.getUnit();
					if (TextUtils.isEmpty(unit)) {
						sb2.append(')');
					} else {
						sb2.append("/" + unit + ")");
					}
					currentUnitView.setText(sb2.toString());
				}
				break;
			case 3:
				// 导入
				if (data != null) {
					// The imported record's full detail is fetched first, and loadDetail then
					// fills the form with it.
					loadDetail((JiaGeListServerDataInfoVo.JiaGeListInfo) data.getSerializableExtra("data"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 加载价格申请详情
	 * 
	 * @param jiaGeListInfo
	 */
	private void loadDetail(final JiaGeListServerDataInfoVo.JiaGeListInfo jiaGeListInfo) {
		RequestParams params = new RequestParams();
		// Fetches one record's detail by its appId. On flag 1 or -3 with a non-null result,
		// fillForm replaces the current rows with the record's rows.
		params.put("action", "GetSingleDetail");
		params.put("id", jiaGeListInfo.appId);
		JiaGeDetailParser parser = new JiaGeDetailParser();
		RequestVo requestVo = new RequestVo(getString(R.string.shenqing_jiage), params, parser);
		requestData(requestVo, new DataCallback() {

			@Override
			public void processData(Object object, int downloadedFlag) {

				JiageShowInfo result = (JiageShowInfo) object;
				handleResult(result, downloadedFlag);
			}

			public void handleResult(JiageShowInfo result, int downloadedFlag) {
				switch (downloadedFlag) {
					case 1:
					case -3:
						// 数据已加载
						if (result != null) {
							fillForm(jiaGeListInfo, result);
						}
						dismissProgressDialog();
						break;
					case -2:
						// 加载服务器数据错误
						ToastUtils.show(getApplicationContext(), "获取数据失败！");
						dismissProgressDialog();
						break;
					default:
						dismissProgressDialog();
						break;
				}
			}
		}, true, "正在加载数据...");
	}
}
