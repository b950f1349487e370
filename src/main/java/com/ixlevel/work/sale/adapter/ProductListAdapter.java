/*
 * Lists products while an order is placed, narrows them by product name and keeps the products
 * picked so far. The full list and the shown list start as the same object. setProducts resets
 * both, and the filter replaces only the shown one. addProduct records picks in a map keyed by
 * product number that keeps first-pick order. getView looks up each shown row in that map to show
 * or hide its picked count, and getSelectedProducts returns the picks in that order.
 */
package com.ixlevel.work.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 商品列表（下订单时选择商品）：点击一个商品把它加入已选商品，再次点击数量加一；getSearchFilter 按商品名称过滤
 */
public class ProductListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/** 全部商品 */
	private List<ProductVo> allProducts;
	/** 当前显示的商品 */
	private List<ProductVo> products;
	/** 已选商品，按商品编号 */
	private LinkedHashMap<String, ProductVo> selected = new LinkedHashMap<String, ProductVo>();
	private Filter searchFilter;

	public ProductListAdapter(Context context, List<ProductVo> products) {
		this.inflater = LayoutInflater.from(context);
		setList(products);
	}

	/**
	 * Shared by the constructor and setProducts, and a null list becomes an empty one. It also
	 * resets the shown list to the full list, which drops any filter result, but it leaves the
	 * selection map untouched.
	 */
	private void setList(List<ProductVo> products) {
		this.allProducts = products == null ? new ArrayList<ProductVo>() : products;
		this.products = this.allProducts;
	}

	public void setProducts(List<ProductVo> products) {
		setList(products);
		notifyDataSetChanged();
	}

	/**
	 * 加入已选商品；已选过的商品数量加一
	 */
	public void addProduct(ProductVo product) {
		// The lookup is by pid only, so two product objects with the same pid count as one pick.
		ProductVo vo = selected.get(product.getPid());
		if (vo == null) {
			// A first pick whose num is 0 or less starts at 1, while a positive num is kept. For
			// example, num 3 stays 3 and the next pick makes it 4.
			if (product.getNum() <= 0) {
				product.setNum(1);
			}
			// The passed object itself is stored, so later increments change that product's own
			// num field.
			selected.put(product.getPid(), product);
		} else {
			// A repeat pick raises the stored object's count, not the passed one's. For example,
			// stored num 2 becomes 3.
			vo.setNum(vo.getNum() + 1);
		}
		notifyDataSetChanged();
	}

	/**
	 * 已选商品的种数
	 */
	public int getSelectedCount() {
		return selected.size();
	}

	public List<ProductVo> getSelectedProducts() {
		// Returns a new list in pick order. Adding to it or removing from it leaves the selection
		// unchanged, but the product objects are shared with the map.
		return new ArrayList<ProductVo>(selected.values());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sale_product_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pname);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_pspec);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_pprice);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductVo product = products.get(position);
		holder.nameView.setText(product.getProductName());
		holder.specView.setText("规格：" + product.getSpec() + (product.getUnit() == null ? "" : "/" + product.getUnit()));
		holder.priceView.setText("￥" + product.getPrice());
		// The picked count is read from the map entry with the same pid, not from this row's
		// object, which may be a different instance.
		ProductVo vo = selected.get(product.getPid());
		if (vo != null) {
			holder.numView.setText("已选 " + vo.getNum());
			holder.numView.setVisibility(View.VISIBLE);
		} else {
			// Unpicked rows hide the count, so a recycled row never shows another product's count.
			holder.numView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<ProductVo> list = new ArrayList<ProductVo>();
					// Case-sensitive contains test on the trimmed text. A null or blank constraint
					// keeps every product whose name is non-null.
					String text = constraint == null ? "" : constraint.toString().trim();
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
					// Only the shown list changes, so picks held in the map survive across
					// searches.
					products = (List<ProductVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView specView;
		TextView priceView;
		TextView numView;
	}
}
