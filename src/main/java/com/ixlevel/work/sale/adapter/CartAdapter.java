/*
 * Lists the cart's products. Each row shows the name, the spec with its unit, the price and the
 * quantity, plus an edit link that opens SelectNumActivity for a result from the hosting activity.
 * The list passed in is used directly, so updateProduct, which swaps in an edited product by pid,
 * changes the caller's list as well.
 */
package com.ixlevel.work.sale.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.SelectNumActivity;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中的商品：每行的“修改”打开 SelectNumActivity（请求码 0，带 data 和 position）修改数量和价格
 */
public class CartAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, since the edit link casts it to start SelectNumActivity for a result.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<ProductVo> products;

	public CartAdapter(Context context, List<ProductVo> products) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes a private empty list; any other list is shared with the caller, not
		// copied.
		this.products = products == null ? new ArrayList<ProductVo>() : products;
	}

	/**
	 * 用修改后的商品替换同一编号的商品
	 */
	public void updateProduct(ProductVo product) {
		// Replaces only the first product with the same pid; with no match, the list stays as it
		// was but the view still refreshes. Every listed product needs a non-null pid.
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getPid().equals(product.getPid())) {
				products.set(i, product);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row layout's root layout params are not applied.
			convertView = inflater.inflate(R.layout.sale_cart_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pname);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_pspec);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_pprice);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.editView = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductVo product = products.get(position);
		holder.nameView.setText(product.getProductName());
		// For example, spec 500ml and unit box show the label followed by 500ml/box; a null unit
		// shows the spec alone.
		holder.specView.setText("规格：" + product.getSpec() + (product.getUnit() == null ? "" : "/" + product.getUnit()));
		holder.priceView.setText("￥" + product.getPrice());
		holder.numView.setText("数量：" + product.getNum());
		// Rebound on every call because rows are recycled, so the listener always uses this row's
		// position.
		holder.editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectNumActivity.class);
				// The product is read at click time, and its position is sent along with it.
				intent.putExtra("data", products.get(position));
				intent.putExtra("position", position);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView specView;
		TextView priceView;
		TextView numView;
		TextView editView;
	}
}
