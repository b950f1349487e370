/*
 * Shows one order's header and builds its line-item list in one of two ways. Normally a serialized
 * OrdersVo arrives in the intent, and its items are then fetched from the server by order id. With
 * the "isShow" extra set, only an orderId arrives, and the whole khbf order is fetched instead,
 * with each ddmx row copied into an OrderItemVo. Either way the items end up in orderItems, the
 * badge shows their count, and tapping the rl_sale row hands them to OrderShowActivity.
 */
package com.ixlevel.work.sale;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.domain.FenjiuKhbfDDVo;
import com.ixlevel.work.khbf.request.KhbfOrderDetailRequest;
import com.ixlevel.work.sale.domain.OrderItemVo;
import com.ixlevel.work.sale.domain.OrdersVo;
import com.ixlevel.work.sale.request.OrderItemsRequest;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细
 */
public class OrdersActivity extends BaseActivity {
	private LinearLayout closingTimeLayout;
	private LinearLayout logisticsLayout;
	private RelativeLayout saleLayout;
	private TextView tvCustomerName;
	private TextView tvItemCount;
	private TextView tvMoney;
	private TextView tvCreateTime;
	private TextView tvShipTime;
	private TextView tvClosingTimeTip;
	private TextView tvClosingTime;
	private TextView tvPersonName;
	private TextView tvPhone;
	private TextView tvRemark;
	private TextView tvLogisticsState;
	private TextView tvAuditingRemark;
	private OrdersVo order;
	/**
	 * Set from the "isShow" extra; true means the order is fetched by id rather than passed in.
	 */
	private boolean isShowMode = false;

	/**
	 * Null until a response fills it, so tapping rl_sale before then passes null on.
	 */
	private List<OrderItemVo> orderItems;

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_sale) {
			Intent intent = new Intent(context, OrderShowActivity.class);
			// Stored on the singleton before startActivity because OrderShowActivity reads it from
			// there in its initLogic.
			BaseApplication.getInstance().setOrderItems(orderItems);
			startActivity(intent);
		}
	}

	@Override
	protected void initLogic() {
		isShowMode = getIntent().getBooleanExtra("isShow", false);
		String orderId = getIntent().getStringExtra("orderId");
		if (isShowMode) {
			// In show mode a missing or empty orderId only toasts, and every field keeps its
			// layout text.
			if (TextUtils.isEmpty(orderId)) {
				ToastUtils.show(this.getApplicationContext(), "对象未找到！");
				return;
			}
			loadKhbfOrder(orderId);
			return;
		}

		order = (OrdersVo) getIntent().getSerializableExtra("data");
		int type = getIntent().getIntExtra("type", 0);
		// Type 2 hides the closing-time row; any other value, including 0 when the extra is
		// absent, keeps it.
		switch (type) {
			case 2:
				closingTimeLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		// The type check above runs first, so the row can be hidden even when no order was passed.
		if (order == null) {
			ToastUtils.show(this.getApplicationContext(), "对象未找到！");
			return;
		}
		tvCustomerName.setText(order.getF_Name());
		tvMoney.setText("￥" + order.getMoneys());
		// Concatenating with "" turns any value into text; a null field shows as the word "null".
		tvCreateTime.setText(order.getScsj() + "");
		tvPersonName.setText(order.getInceptPerson() + "");
		tvPhone.setText(order.getInceptPhone() + "");
		tvRemark.setText(order.getBz() + "");
		tvClosingTime.setText(order.getXdsj() + "");
		tvShipTime.setText(order.getSdsjStr() + "");
		tvAuditingRemark.setText(order.getAuditingRemark() + "");

		// 订单详情
		RequestParams params = new RequestParams();
		// This endpoint takes the login name under "sjhm", while the khbf request uses "login".
		params.put("sjhm", BaseApplication.getInstance().getLoginName());
		params.put("orderId", order.getOrderId());
		OrderItemsRequest request = new OrderItemsRequest();
		RequestVo requestVo = new RequestVo(getString(R.string.get_order_item), params, request);
		requestData(requestVo, new DataCallback<List<OrderItemVo>>() {
			@Override
			public void processData(List<OrderItemVo> list, int what) {
				switch (what) {
				// Only codes -3 and 1 store the list, set the badge and dismiss the dialog; other
				// codes toast a failure and dismiss the dialog.
				case -3:
				case 1:
					orderItems = list;
					// For example, three items show "3", while a null or empty list hides the
					// badge.
					if (orderItems != null && !orderItems.isEmpty()) {
						tvItemCount.setText(orderItems.size() + "");
						tvItemCount.setVisibility(View.VISIBLE);
					} else {
						tvItemCount.setVisibility(View.GONE);
					}
					dismissProgressDialog();
					break;
				default:
					ToastUtils.show(getApplicationContext(), "获取数据失败！");
					dismissProgressDialog();
					break;
				}
			}
		}, true, "正在加载订单列表...");
	}

	protected void showKhbfOrder(FenjiuKhbfDDVo orderVo) {
		// A null order dismisses the progress dialog and returns before any view is filled.
		if (orderVo == null) {
			dismissProgressDialog();
			return;
		}
		// State 2 hides the closing-time row, matching type 2 on the intent path.
		switch (orderVo.getState()) {
		case 2:
			closingTimeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		tvCustomerName.setText(orderVo.getKhmc());
		tvMoney.setText("￥" + orderVo.getMoneys());
		tvCreateTime.setText(orderVo.getScsj() + "");
		tvPersonName.setText(orderVo.getInceptPerson() + "");
		tvPhone.setText(orderVo.getInceptPhone() + "");
		tvRemark.setText(orderVo.getBz() + "");
		tvClosingTime.setText(orderVo.getXdsj() + "");
		tvShipTime.setText(orderVo.getSdsjStr() + "");
		tvAuditingRemark.setText(orderVo.getAuditingRemark() + "");

		// The logistics row is made visible only on this path.
		logisticsLayout.setVisibility(View.VISIBLE);
		// States 0, 1 and 2 map to the three labels; any other value leaves the text as laid out.
		switch (orderVo.getLogisticsState()) {
		case 0:
			tvLogisticsState.setText("未发货");
			break;
		case 1:
			tvLogisticsState.setText("部分发货");
			break;
		case 2:
			tvLogisticsState.setText("已发货");
			break;
		default:
			break;
		}

		if (orderVo.getDdmx() != null) {
			// Unlike the other path, an empty but non-null ddmx still shows the badge, with "0".
			tvItemCount.setText(orderVo.getDdmx().size() + "");
			tvItemCount.setVisibility(View.VISIBLE);

			// The list is created only if it is still null; each ddmx row is then appended to it.
			if (orderItems == null) {
				orderItems = new ArrayList<OrderItemVo>();
			}

			for (FenjiuKhbfDDVo.DdmxVo ddmxVo : orderVo.getDdmx()) {
				OrderItemVo orderItem = new OrderItemVo();
				// ddmx rows supply no listId or stock amount, so both are set to empty strings.
				orderItem.setListId("");
				orderItem.setAmount(ddmxVo.getAmount());
				orderItem.setDescription(ddmxVo.getDescription());
				orderItem.setMoneys(ddmxVo.getMoneys());
				orderItem.setPrice(ddmxVo.getPrice());
				orderItem.setProductName(ddmxVo.getProductName());
				orderItem.setSpec(ddmxVo.getSpec());
				orderItem.setStockAmount("");
				orderItem.setUnit(ddmxVo.getUnit());
				orderItems.add(orderItem);
			}

		} else {
			tvItemCount.setVisibility(View.GONE);
		}

		dismissProgressDialog();
	}

	private void loadKhbfOrder(String orderId) {
		RequestParams params = new RequestParams();
		params.put("login", BaseApplication.getInstance().getLoginName());// 手机号
		params.put("orderId", orderId);

		KhbfOrderDetailRequest request = new KhbfOrderDetailRequest();

		RequestVo requestVo = new RequestVo(getString(R.string.get_khbf_ddxq), params, request);

		requestData(requestVo, new DataCallback<FenjiuKhbfDDVo>() {
			@Override
			public void processData(FenjiuKhbfDDVo obj, int what) {
				// -3 and 1 go to showKhbfOrder, which dismisses the dialog; -2 and -4 toast and
				// dismiss it here.
				switch (what) {
				case -3:
				case 1:
					showKhbfOrder(obj);
					break;
				case -2:
					ToastUtils.show(getApplicationContext(), "获取数据失败！");
					dismissProgressDialog();
					break;
				case -4:
					ToastUtils.show(getApplicationContext(), "您的手机没有注册！请注册后使用！");
					dismissProgressDialog();
					break;
				}
			}
		}, true, "正在加载数据...");
	}

	@Override
	protected void loadData() {
		// rl_sale must already be found in initListeners before its click listener is registered.
		saleLayout.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {

		tvCustomerName = (TextView) findViewById(R.id.tv_khmc);
		tvItemCount = (TextView) findViewById(R.id.unread_msg_number);
		// The badge stays hidden until an item list arrives.
		tvItemCount.setVisibility(View.GONE);
		tvMoney = (TextView) findViewById(R.id.tv_money);

		tvShipTime = (TextView) findViewById(R.id.tv_sdsj);

		tvPersonName = (TextView) findViewById(R.id.et_name);
		tvPhone = (TextView) findViewById(R.id.et_phone);
		tvRemark = (TextView) findViewById(R.id.et_bz);
		tvAuditingRemark = (TextView) findViewById(R.id.tv_auditingRemark);

		saleLayout = (RelativeLayout) findViewById(R.id.rl_sale);

		tvClosingTimeTip = (TextView) findViewById(R.id.tv_ddclsj_ts);
		tvCreateTime = (TextView) findViewById(R.id.tv_ddscsj);
		tvClosingTime = (TextView) findViewById(R.id.tv_ddclsj);
		closingTimeLayout = (LinearLayout) findViewById(R.id.ll_ddclsj);

		logisticsLayout = ((LinearLayout) findViewById(R.id.ll_logisticsState));
		tvLogisticsState = ((TextView) findViewById(R.id.tv_logisticsState));
	}

	@Override
	protected void initViews() {
		// The layout must be set before initListeners looks up its views.
		setContentView(R.layout.orders_layout);
	}
}
