/*
 * Lists ProductVo items either as added stock lines or as a pick list, chosen by isAdd at
 * construction. Two lists are kept: allProducts is the full set and products is what getCount and
 * getView show. setData resets both to the new list, and the filter rebuilds products from
 * allProducts. In add mode each row's delete button removes that product from the shown list and
 * reports its pid to the KcAddActivity set through setActivity.
 */
package com.ixlevel.work.kc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.kc.KcAddActivity;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存上报的商品。isAdd 为 true 时是已添加的商品（显示库存数量、备注和“删除”，删除时告诉 KcAddActivity），
 * 为 false 时是选择商品的列表（getFilter 按商品名称过滤）。
 */
public class KcProductAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	/**
	 * The full unfiltered list. products starts as this same list object and is replaced only by
	 * filter results.
	 */
	private List<ProductVo> allProducts;
	private List<ProductVo> products;
	private boolean isAdd;
	private KcAddActivity activity;
	private Filter filter;

	public KcProductAdapter(Context context, List<ProductVo> products, boolean isAdd) {
		this.inflater = LayoutInflater.from(context);
		this.isAdd = isAdd;
		setList(products);
	}

	/**
	 * Null becomes an empty list, and any earlier filter result is dropped because products points
	 * back at the full list.
	 */
	private void setList(List<ProductVo> products) {
		this.allProducts = products == null ? new ArrayList<ProductVo>() : products;
		this.products = this.allProducts;
	}

	public void setActivity(KcAddActivity activity) {
		this.activity = activity;
	}

	public void setData(List<ProductVo> products) {
		setList(products);
		notifyDataSetChanged();
	}

	/**
	 * Behaves exactly like setData.
	 */
	public void updateData(List<ProductVo> products) {
		setData(products);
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
			convertView = inflater.inflate(R.layout.kc_product_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pname);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_pspec);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_pprice);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_bz);
			holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProductVo product = products.get(position);
		holder.nameView.setText(product.getProductName());
		// The unit is appended after a slash only when it is present.
		holder.specView.setText("规格：" + product.getSpec() + (product.getUnit() == null ? "" : "/" + product.getUnit()));
		holder.priceView.setText("￥" + product.getPrice());
		// In add mode the quantity, note and delete views are shown and the delete listener is
		// bound to this row's product. Otherwise all three are hidden.
		if (isAdd) {
			holder.numView.setVisibility(View.VISIBLE);
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.numView.setText("库存数量：" + product.getNum());
			holder.remarkView.setText("备注：" + (product.getContentBz() == null ? "" : product.getContentBz()));
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the product from the list currently shown, then tells the activity
					// when one is set, then redraws. Without an activity only the adapter changes.
					products.remove(product);
					if (activity != null) {
						activity.removeProduct(product.getPid());
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.numView.setVisibility(View.GONE);
			holder.remarkView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once and cached, so every call returns the same Filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<ProductVo> list = new ArrayList<ProductVo>();
					// A null constraint becomes empty text. contains("") matches every product
					// that has a name, so clearing the search shows all named products, while
					// products with a null name never match.
					String text = constraint == null ? "" : constraint.toString().trim();
					// Always searches allProducts, so both narrowing and widening a search work
					// from the full set.
					for (ProductVo vo : allProducts) {
						if (vo.getProductName() != null && vo.getProductName().contains(text)) {
							list.add(vo);
						}
					}
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// performFiltering runs on a worker thread and publishResults on the UI
					// thread, so only this method assigns the shown list. allProducts is left
					// untouched.
					products = (List<ProductVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView specView;
		TextView priceView;
		TextView numView;
		TextView remarkView;
		TextView deleteView;
	}
}
