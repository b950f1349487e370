/*
 * Shows the products of a sales report, one row each with name, optional spec in brackets, price
 * and three quantities. The adapter holds the caller's list itself, so deleting a row removes it
 * from that list. When the context is a KhbfXlsbMainActivity, the delete also clears that
 * product's selection there by pid. setShowOnly hides the delete control for read-only display.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.KhbfXlsbMainActivity;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.List;

/**
 * 销量上报的商品列表：商品名称、价格和进货量、库存量、销售量；可编辑时每行可删除
 */
public class KhbfXlsbAdapter extends BaseAdapter {
	private Context context;
	private List<ProductVo> data;
	private boolean showOnly = false;
	private LayoutInflater inflater;

	/**
	 * 显示的就是传入的列表本身，列表有增减后 notifyDataSetChanged 即可
	 */
	public KhbfXlsbAdapter(Context context, List<ProductVo> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 只显示时不能删除
	 */
	public void setShowOnly(boolean showOnly) {
		this.showOnly = showOnly;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list may be null, which gives zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khbf_xlsb_item, null);
		}
		final ProductVo vo = data.get(position);
		// A null name becomes empty, and the spec is appended only if it is non-empty; for
		// example, name A with spec 500ml shows A(500ml).
		StringBuilder name = new StringBuilder(vo.getProductName() == null ? "" : vo.getProductName());
		if (vo.getSpec() != null && !vo.getSpec().isEmpty()) {
			name.append('(').append(vo.getSpec()).append(')');
		}
		((TextView) convertView.findViewById(R.id.tv_spmc)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_xlsb_info)).setText(String.format("价格：%s  进货量：%d  库存量：%d  销售量：%d",
				vo.getPrice(), vo.khbf_jhl, vo.khbf_kc, vo.khbf_xl));
		TextView delView = (TextView) convertView.findViewById(R.id.tv_del);
		if (showOnly) {
			delView.setVisibility(View.GONE);
			// A recycled row may still carry an old delete listener, so it is cleared in read-only
			// mode.
			delView.setOnClickListener(null);
		} else {
			delView.setVisibility(View.VISIBLE);
			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the captured object rather than a position keeps the right item
					// targeted even if the list changed after this row was bound.
					data.remove(vo);
					if (context instanceof KhbfXlsbMainActivity) {
						((KhbfXlsbMainActivity) context).removeSelection(vo.getPid());
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
