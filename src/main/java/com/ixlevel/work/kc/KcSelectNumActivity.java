/*
 * Shows the product passed in under "data" and asks for a stock quantity and a remark. Pressing
 * send writes both values into that same ProductVo and returns it under "data" with RESULT_OK.
 * Empty or non-integer quantities keep the screen open with a toast.
 */
package com.ixlevel.work.kc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.sale.domain.ProductVo;

public class KcSelectNumActivity extends BaseActivity {
	private TextView pidView;
	private TextView nameView;
	private TextView specView;
	private TextView descriptionView;
	private TextView priceView;

	private EditText numEdit;
	private EditText remarkEdit;
	private Button sendButton;
	
	private ProductVo product;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String text = numEdit.getText().toString().trim();
			Intent data = new Intent();
			
			// The empty check comes first, so a blank field gets its own message instead of the
			// parse error.
			if(TextUtils.isEmpty(text)) {
				ToastUtils.show(getApplicationContext(), "库存数量不能为空");
				return;
			}
			
			// Integer.parseInt rejects text such as "12a" or "3000000000" (beyond the int range);
			// in that case setNum is not called and the screen stays open.
			try {
				int parseInt = Integer.parseInt(text);
				product.setNum(parseInt);
			} catch (Exception e) {
				ToastUtils.show(getApplicationContext(), "请填写正确的数量");
				return;
			}
			
			String bz = remarkEdit.getText().toString().trim();
			product.setContentBz(bz);
			
			// The same object received in initLogic goes back, now carrying num and contentBz.
			data.putExtra("data", product);
			setResult(RESULT_OK, data);
			exitActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initLogic() {
		product = (ProductVo) getIntent()
				.getSerializableExtra("data");
		
		// Without a product the views stay empty.
		if (product == null) {
			ToastUtils.show(getApplicationContext(), "对象未找到！");
			return;
		}
		
		// The upper-casing applies to the displayed text only; the ProductVo keeps its pid
		// unchanged.
		String pid = product.getPid().toUpperCase();
		// Concatenating with "" turns each value into text, so a null field shows as the word
		// null.
		pidView.setText(""+pid);
		nameView.setText(""+product.getProductName());
		specView.setText(""+product.getSpec());
		descriptionView.setText(""+product.getDescription());
		priceView.setText("￥"+product.getPrice());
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
		numEdit = (EditText) findViewById(R.id.et_kc_num);
		remarkEdit = (EditText) findViewById(R.id.et_bz);
		sendButton = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.kc_select_num_layout);
	}

}
