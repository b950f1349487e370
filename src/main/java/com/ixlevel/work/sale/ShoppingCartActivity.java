/*
 * Shows the products in BaseApplication's cart list, lets each quantity be edited, and keeps a
 * running total in amountView. Edits change the ProductVo objects in this screen's list.
 * Submitting writes the list back to BaseApplication and returns RESULT_OK, which the product list
 * screen passes on to its own caller.
 */
package com.ixlevel.work.sale;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.MyDialog.MyDialogListener;
import com.ixlevel.work.sale.adapter.CartAdapter;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity implements OnItemClickListener {

	private ListView listView;

	private List<ProductVo> products;//数据源
	private CartAdapter adapter;// 适配器
	private TextView amountView;
	private Button submitButton;
	private InputMethodManager inputMethodManager = null;

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 下单
		case R.id.btn_submit:
			BaseApplication.getInstance().setCartProducts(products);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void initLogic() {
		// The cart adapter and the total both work on this list.
		products = BaseApplication.getInstance().getCartProducts();
		adapter = new CartAdapter(context,products);
		listView.setAdapter(adapter);
		
		// The total is shown to two decimals: 2 × 12.5 plus 3 × 4.0 gives "￥37.00".
		double amount = calculateTotal();
		amountView.setText(String.format("￥%.2f", amount));
	}
	
	@Override
	protected void loadData() {
		submitButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.listview);
		amountView = (TextView) findViewById(R.id.tv_amount);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.shopping_cart_layout);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			// Replaces the product at the returned position with the edited object, then refreshes
			// the rows and the total.
			if(data!= null) {
				ProductVo product = (ProductVo) data.getSerializableExtra("data");
				int position = data.getIntExtra("position", -100);
				products.set(position, product);
				adapter.notifyDataSetChanged();
				showTotal();
			}
			break;
		}
	}
	
	/**
	 * 计算总金额
	 */
	public double calculateTotal() {
		// Sums num × price over every product; an empty list gives 0, and a zero quantity adds
		// nothing.
		double amount = 0;
		for (ProductVo product : products) {
			amount = amount + product.getNum()*product.getPrice();
		}
		return amount;
	}
	
	public void showTotal() {
		// Recomputes and shows the total; call it after any change to quantities or prices.
		double amount = calculateTotal();
		amountView.setText(String.format("￥%.2f", amount));
	}

	/**
	 * 点击条目事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProductVo product = (ProductVo) parent.getItemAtPosition(position);
		showQuantityDialog(product);
	}

	private void showQuantityDialog(final ProductVo product) {
		final EditText input = new EditText(context);
		input.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		input.setText(product.getNum() == 0 ? "" : product.getNum() + "");
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setTextSize(20);
		input.setGravity(Gravity.CENTER);
		input.setBackgroundResource(R.drawable.chat_send_btn_selector);
		input.setPadding(10, 10, 10, 10);
		input.setFocusable(true);

		// 显示软键盘
		 new MyDialog(context, "修改数量", input, new MyDialogListener() {
			
			@Override
			public void onClickListener() {
				String numStr = input.getText().toString().trim();
				// An empty box sets the quantity to 0 instead of failing. Non-numeric input only
				// shows a toast and leaves the product unchanged.
				numStr = TextUtils.isEmpty(numStr) ? "0" : numStr;
				try {
					product.setNum(Integer.parseInt(numStr));
				} catch (Exception e) {
					ToastUtils.show(getApplicationContext(), "请填写正确的数量！");
					return;
				}
				// The total is recomputed only after the adapter has the new quantity.
				adapter.updateProduct(product);
				
				double amount = calculateTotal();
				amountView.setText(String.format("￥%.2f", amount));
			}
		}){
			
			@Override
			public void show() {
				super.show();
				// The keyboard toggle runs 100 ms after the dialog is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 100);
			}
		}.show();
	}
}
