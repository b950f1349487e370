/*
 * Product rows of one price application: the product with its specification and the policy on
 * the left, the asked price on the right. setData replaces the rows and redraws.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.domain.JiaGeInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private List<JiaGeInfo> items;
	private LayoutInflater inflater;

	public DetailAdapter(Context context, List<JiaGeInfo> items) {
		// A null list becomes an empty one so getCount returns 0; any other list is kept as
		// passed.
		this.items = items == null ? new ArrayList<JiaGeInfo>() : items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new list and redraws at once; passing null clears the rows.
	 */
	public void setData(List<JiaGeInfo> items) {
		this.items = items == null ? new ArrayList<JiaGeInfo>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the same two-column row layout (tv_left, tv_right) as the expense and
			// goods-payment detail adapters.
			convertView = inflater.inflate(R.layout.sq_detail_item_layout, null);
		}
		JiaGeInfo info = items.get(position);
		// The "" + prefix turns a null product into the text "null"; the spec is added in brackets
		// only when non-empty, e.g. product A, spec 500ml, policy X gives "A(500ml)" then a line
		// "政策：X".
		StringBuilder left = new StringBuilder("" + info.getProduct());
		if (!TextUtils.isEmpty(info.getSpec())) {
			left.append('(').append(info.getSpec()).append(')');
		}
		left.append("\n政策：").append(info.getPolicy());
		((TextView) convertView.findViewById(R.id.tv_left)).setText(left.toString());
		((TextView) convertView.findViewById(R.id.tv_right)).setText("" + info.getPrice());
		return convertView;
	}
}
