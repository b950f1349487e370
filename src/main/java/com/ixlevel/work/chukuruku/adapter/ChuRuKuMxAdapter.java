/*
 * Binds stock movement detail records to list rows. Each row shows the product with its
 * description and spec, the moved quantity and the stock quantity with the item's unit, and a
 * remark. getView recycles rows through a ViewHolder kept in the view tag.
 */
package com.ixlevel.work.chukuruku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.chukuruku.domain.ChuRuKuMxVo;

import java.util.ArrayList;
import java.util.List;

public class ChuRuKuMxAdapter extends BaseAdapter {

	private Context context;
	private List<ChuRuKuMxVo> data;
	private LayoutInflater inflater;
	
	public ChuRuKuMxAdapter(Context context, List<ChuRuKuMxVo> data) {
		// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
		this.data = data == null ? new ArrayList<ChuRuKuMxVo>() : data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	public ChuRuKuMxVo getData(int position) {
		return data.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ChuRuKuMxVo item = null;
		// Child views are looked up once per inflated row and cached in the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chuku_ruku_mx_item_layout, null);
			holder.tvBz = (TextView) convertView.findViewById(R.id.tv_bz);
			holder.tvCrksl = (TextView) convertView.findViewById(R.id.tv_crksl);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tvKcsl = (TextView) convertView.findViewById(R.id.tv_kcsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		item = getData(position);
		String productName = item.getProductName();
		String description = item.getDescription();
		String spec = item.getSpec();
		// Fields are joined by string concatenation, so a null field appears as the text null, and
		// the unit follows each number directly with no space.
		holder.tvProductName.setText("商品："+productName+"("+description+"/"+spec+")");
		holder.tvCrksl.setText("出入库数量：" + item.getCrksl()+item.getUnit());
		holder.tvKcsl.setText("库存数量：" + item.getKcsl()+item.getUnit());
		holder.tvBz.setText("备注：" + item.getBz());
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tvProductName;
		TextView tvCrksl;
		TextView tvKcsl;
		TextView tvBz;
	}
}
