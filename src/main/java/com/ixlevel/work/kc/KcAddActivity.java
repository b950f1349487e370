/*
 * Lets the user pick a customer and a list of products with quantities, shows the product count
 * and a price total, and posts the stock entry to the server. Selections come back through
 * onActivityResult from KcSelectKhActivity (request 0) and KcSelectProductActivity (request 1).
 * The products list holds the rows shown by the adapter, and productCounts maps each product id to
 * its index in that list, so choosing the same product again adds to its quantity. On back press
 * the selection is saved as JSON in SharedPreferences, restoreDraft restores it on the next
 * start, and a successful upload clears it.
 */
package com.ixlevel.work.kc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.kc.adapter.KcProductAdapter;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 添加客户库存并提交
 */
public class KcAddActivity extends BaseActivity {

	private Button sendButton;
	private RelativeLayout khmcLayout;
	private RelativeLayout saleLayout;
	private TextView khmcText;
	private TextView spText;
	private TextView totalText;
	private ListView listView;
	private List<ProductVo> products;
	private KcProductAdapter productAdapter;
	private FenJiuKhdaVo customer;
	/**
	 * Must stay in step with products: each value is the index of that pid's row in the list.
	 */
	private HashMap<String, Integer> productCounts; // 商品ID对应列表中的位置
	private SharedPreferences prefs;
	private Gson gson;

	/**
	 * The request codes 0 and 1 used here must match the cases handled in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_location_send:
			uploadStock();
			break;
		case R.id.rl_khmc:
			Intent kcIntent = new Intent(context, KcSelectKhActivity.class);
			startActivityForResult(kcIntent, 0);
			break;
		case R.id.rl_sale:
			Intent addIntent = new Intent(context,
					KcSelectProductActivity.class);
			startActivityForResult(addIntent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the draft written by saveDraft; each key is read independently, so a
	 * missing key leaves the empty defaults from initLogic in place.
	 */
	private void restoreDraft() {
		String sp_kehu = prefs.getString("sp_khda", null);
		if (!TextUtils.isEmpty(sp_kehu)) {
			customer = gson.fromJson(sp_kehu,
					new TypeToken<FenJiuKhdaVo>() {
					}.getType());
			khmcText.setText(customer.getName() + "");
		}

		String sp_product_counts = prefs.getString("sp_proucts_map",
				null);
		if (!TextUtils.isEmpty(sp_product_counts)) {
			productCounts = gson.fromJson(sp_product_counts,
					new TypeToken<HashMap<String, Integer>>() {
					}.getType());
			// Gson returns null when the stored text is the JSON literal null, so this falls back
			// to an empty map.
			if (productCounts == null) {
				productCounts = new HashMap<String, Integer>();
			}
		}

		String sp_products = prefs.getString("sp_productsvo", null);
		if (!TextUtils.isEmpty(sp_products)) {
			products = gson.fromJson(sp_products,
					new TypeToken<List<ProductVo>>() {
					}.getType());
			if (products == null) {
				products = new ArrayList<ProductVo>();
			}

			// The adapter built in initLogic still refers to the empty list it was created with,
			// so it is handed the restored list here.
			if (productAdapter != null) {
				productAdapter.setData(products);
				listView.setVisibility(View.VISIBLE);
				spText.setText("商品:" + products.size());
				double total = calculateTotal();
				totalText.setText(String.format("总计:%.2f", total));
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Saves the draft before the activity finishes so it can be restored the next time it
		// opens.
		saveDraft();
		super.onBackPressed();
	}

	/**
	 * 提交库存数据方法
	 */
	private void uploadStock() {

		if (customer == null) {
			ToastUtils.showToast(getApplicationContext(), "客户不能为空！");
			return;
		}

		if (products == null || products.isEmpty()) {
			ToastUtils.showToast(getApplicationContext(), "商品不能为空！");
			return;
		}

		showProgressDialog("正在准备上传数据...");

		// 把所有的商品数据都上传
		RequestParams params = new RequestParams();
		params.put("sjhm", BaseApplication.getInstance().getPhoneNumber());
		params.put("khdaid", customer.getId());
		// Products are sent as numbered fields starting at 1; with two products the request
		// carries pid1, amount1, remark1, pid2, amount2 and remark2.
		for (int j = 0; j < products.size(); j++) {
			params.put("pid" + (j + 1), products.get(j).getPid());
			params.put("amount" + (j + 1), products.get(j).getNum());
			params.put("remark" + (j + 1), products.get(j).getContentBz());
		}

		String url = "http://app-server.example/oa"
				+ getString(R.string.send_kucun);
		// onStart replaces the preparing message with a submitting one, and onFinish dismisses the
		// dialog after both success and failure.
		NetworkUtils.getClient().post(url, params, new AsyncHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String value;
				try {
					value = new String(responseBody, "UTF-8");
					// Only the exact body success counts as accepted; any other text, even with a
					// 200 status, is reported as a failure.
					if ("success".equals(value)) {
						ToastUtils.showToast(getApplicationContext(), "提交成功！");
						// 将暂存数据清空
						SharedPreferences.Editor editor = prefs.edit();
						// clear wipes every key in this preferences file, including the saved
						// customer and products, so the next opening starts empty.
						editor.clear();
						editor.commit();
						exitActivity();
					} else {
						ToastUtils.showToast(getApplicationContext(), "提交失败！");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] responseBody,
					Throwable e) {
				ToastUtils.showToast(getApplicationContext(), "提交失败！" + status);
				if (responseBody != null) {
					LogUtils.logError("KcAddActivity",
							"库存提交异常信息：" + new String(responseBody));
				}
			}
		});
	}

	@Override
	protected void initLogic() {

		// The list and map are created empty first so that restoreDraft and onActivityResult
		// always have non-null collections; the adapter is bound to this list instance.
		products = new ArrayList<ProductVo>();
		productCounts = new HashMap<String, Integer>();
		productAdapter = new KcProductAdapter(context, products, true);
		productAdapter.setActivity(this);
		listView.setAdapter(productAdapter);

		restoreDraft();

	}

	@Override
	protected void loadData() {
		// Routes taps on the customer row, the product row and the send button to onClick.
		khmcLayout.setOnClickListener(this);
		saleLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		sendButton = (Button) findViewById(R.id.btn_location_send);
		khmcLayout = (RelativeLayout) findViewById(R.id.rl_khmc);
		saleLayout = (RelativeLayout) findViewById(R.id.rl_sale);
		khmcText = (TextView) findViewById(R.id.tv_khmc);
		spText = (TextView) findViewById(R.id.tv_sp);
		totalText = (TextView) findViewById(R.id.tv_zongji);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViews() {
		// All three draft keys live in this one preferences file, which is why clearing it on
		// success removes the whole draft.
		prefs = getSharedPreferences("sp_khda", MODE_PRIVATE);
		gson = new Gson();
		setContentView(R.layout.kc_add_layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection screen changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 0:
			if (data != null) {
				customer = (FenJiuKhdaVo) data.getSerializableExtra("data");
				if (customer != null) {
					khmcText.setText(customer.getName() + "");
				}
			}
			break;

		case 1:
			if (data != null) {
				ProductVo productVo = (ProductVo) data
						.getSerializableExtra("data");

				// 判断商品是否被选过
				if (productCounts.containsKey(productVo.getPid())) {
					Integer i = productCounts.get(productVo.getPid());
					ProductVo product = products.get(i);
					int count = productVo.getNum() + product.getNum();
					// 累加数量
					productVo.setNum(count);
					products.get(i).setNum(count);
				} else {
					productCounts.put(productVo.getPid(), products.size());
					products.add(productVo);
				}

				productAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				spText.setText("商品:" + products.size());
				// Recomputes the total after every change; the total is shown to two decimals.
				double total = calculateTotal();
				totalText.setText(String.format("总计:%.2f", total));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将客户和商品数据暂存到SharedPreferences中
	 */
	private void saveDraft() {
		SharedPreferences.Editor editor = prefs.edit();
		// 保存客户信息
		if (customer != null) {
			editor.putString("sp_khda", gson.toJson(customer));
		} else {
			editor.putString("sp_khda", null);
		}

		// 保存商品信息
		if (productCounts != null && !productCounts.isEmpty()) {
			editor.putString("sp_proucts_map",
					gson.toJson(productCounts));
		} else {
			editor.putString("sp_proucts_map", null);
		}

		if (products != null && !products.isEmpty()) {
			editor.putString("sp_productsvo", gson.toJson(products));
		} else {
			editor.putString("sp_productsvo", null);
		}
		editor.commit();
	}

	/**
	 * 计算选中商品的价格
	 * @return
	 */
	public double calculateTotal() {
		double total = 0;
		for (ProductVo vo : products) {
			total += vo.getPrice() * vo.getNum();
		}
		return total;
	}

	/**
	 * 移除商品
	 * @param pid
	 */
	public void removeProduct(String pid) {
		// 后面商品的位置前移一位
		Integer removed = productCounts.remove(pid);
		if (removed != null) {
			for (Map.Entry<String, Integer> entry : productCounts.entrySet()) {
				if (entry.getValue() > removed) {
					entry.setValue(entry.getValue() - 1);
				}
			}
		}
		spText.setText("商品:" + products.size());
		totalText.setText(String.format("总计:%.2f", calculateTotal()));
	}

}
