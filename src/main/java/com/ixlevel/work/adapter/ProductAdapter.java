/*
 * Backs a product picker list with a list of ProductVo. Each row inflates product_adapter_item and
 * shows the product's name and specification.
 */
package com.ixlevel.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品选择列表：每行显示商品名和规格。
 */
public class ProductAdapter extends BaseAdapter {
	private List<ProductVo> products;
	private LayoutInflater inflater;

	public ProductAdapter(Context context, List<ProductVo> products) {
		// A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
		// the caller's later changes appear after notifyDataSetChanged.
		this.products = products == null ? new ArrayList<ProductVo>() : products;
		inflater = LayoutInflater.from(context);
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
		// The id is the row position, not a product key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both texts are set on every call so no old values remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_adapter_item, parent, false);
		}
		ProductVo product = products.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_product_name);
		TextView specView = (TextView) convertView.findViewById(R.id.tv_product_spec);
		nameView.setText(product.getProductName());
		specView.setText(product.getSpec());
		return convertView;
	}
}
