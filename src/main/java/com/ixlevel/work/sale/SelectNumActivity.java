/*
 * Edits the quantity and price of one ProductVo passed in as the "data" extra. initLogic fills the
 * fields from that product, and the send button validates the input and writes it back into the
 * same object. The changed product is then returned with its "position" extra and RESULT_OK.
 */
package com.ixlevel.work.sale;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.sale.domain.ProductVo;

/**
 * 选择数量
 */
public class SelectNumActivity extends BaseActivity {

	private TextView pidView;
	private TextView nameView;
	private TextView specView;
	private TextView priceView;
	private TextView descriptionView;

	private EditText numEdit;
	private EditText priceEdit;
	private EditText stockEdit;
	private Button sendButton;
	private ProductVo product;
	/**
	 * List position from the caller, sent back unchanged; it is -100 when the extra is absent.
	 */
	private int position;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			String numStr = numEdit.getText().toString().trim();
			// The quantity must parse as an int and be non-zero. "" and "0" both give the
			// empty-quantity toast, "abc" gives the format toast, and in each case nothing is
			// returned.
			if (TextUtils.isEmpty(numStr)) {
				ToastUtils.show(getApplicationContext(), "购买数量不能为空！");
				return;
			} else {
				try {
					int num = Integer.parseInt(numStr);
					if (num == 0) {
						ToastUtils.show(getApplicationContext(), "购买数量不能为空！");
						return;
					}
					product.setNum(num);
				} catch (Exception e) {
					LogUtils.logError("SelectNumActivity", "转换异常");
					ToastUtils.show(getApplicationContext(), "请输入正确的数量！");
					return;
				}
			}
			String priceStr = priceEdit.getText().toString().trim();
			// An empty price is stored as 0; otherwise the text is parsed as a float, so "12.5"
			// sets 12.5.
			if(TextUtils.isEmpty(priceStr)) {
				product.setPrice(0);
			} else {
				try {
					float price = Float.valueOf(priceStr);
					product.setPrice(price);
				} catch (NumberFormatException e) {
					LogUtils.logError("SelectNumActivity", "转换异常");
					ToastUtils.show(getApplicationContext(), "请输入正确的价格！");
					return;
				}
			}
			
			Intent intent = new Intent();
			intent.putExtra("data", product);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			exitActivity();
			break;
		}
	}

	@Override
	protected void initLogic() {
		product = (ProductVo) getIntent().getSerializableExtra("data");
		// Without a product, the fields are left unfilled.
		if (product == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			return;
		}
		position = getIntent().getIntExtra("position", -100);
		String pid = product.getPid();
		pid = pid.toUpperCase();
		pidView.setVisibility(View.GONE);
		nameView.setText(product.getProductName());
		String spec = product.getSpec();
		String unit = product.getUnit();
		// The unit is appended after a slash only when present: spec 500ml with unit bottle reads
		// "规格：500ml/bottle".
		if(TextUtils.isEmpty(unit)) {
			specView.setText("规格："+ spec);
		}else {
			specView.setText("规格："+ spec +"/"+unit);
		}
		descriptionView.setText("描述："+ product.getDescription());
		priceView.setText("价格：￥" + product.getPrice());
		int kcnum = product.getKcnum();
		int num = product.getNum();
		// The stock field is filled only for products where isSubmitKc() is true.
		if(product.isSubmitKc()) {
			stockEdit.setText(kcnum+"");
		}
		// A zero quantity or price shows an empty field rather than "0", matching the send rule
		// that treats 0 quantity as empty.
		if(num==0) {
			numEdit.setText("");
		} else {
			numEdit.setText(num+"");
		}
		float price=product.getPrice();
		if(price==0.0f) {
			priceEdit.setText("");
		} else {
			priceEdit.setText(price+"");
		}
	}

	@Override
	protected void loadData() {
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		pidView = (TextView) findViewById(R.id.tv_pid);
		nameView = (TextView) findViewById(R.id.tv_pname);
		specView = (TextView) findViewById(R.id.tv_pspec);
		descriptionView = (TextView) findViewById(R.id.tv_pdescription);
		priceView = (TextView) findViewById(R.id.tv_pprice);
		numEdit = (EditText) findViewById(R.id.et_gm_num);
		stockEdit = (EditText) findViewById(R.id.et_kcnum);
		sendButton = (Button) findViewById(R.id.btn_send);
		priceEdit = (EditText) findViewById(R.id.et_gm_price);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.car_select_num_layout);
	}

}
