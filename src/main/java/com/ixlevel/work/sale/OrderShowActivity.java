/*
 * Shows the order's line items in a list, reading them from the application singleton, where
 * OrdersActivity stores them just before starting this screen; the intent carries none.
 */
package com.ixlevel.work.sale;

import android.view.View;
import android.widget.ListView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.adapter.OrderListAdapter;
import com.ixlevel.work.sale.domain.OrderItemVo;

import java.util.List;

/**
 * 查看订单明细
 */
public class OrderShowActivity extends BaseActivity {
	private OrderListAdapter adapter;
	private List<OrderItemVo> orderItems;
	private ListView listView;

	@Override
	protected void initLogic() {
		// If no items have been stored on the singleton, orderItems is null here.
		orderItems = BaseApplication.getInstance().getOrderItems();
		adapter = new OrderListAdapter(context, orderItems);
		// listView must already be found in initListeners, or this line fails.
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.orders_show_layout);
	}
}
