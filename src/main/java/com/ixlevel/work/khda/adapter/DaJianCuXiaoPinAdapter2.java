/*
 * Shows one row per large promotional item with its name and quantity text, plus a delete control
 * unless showMode is set. The adapter works on the list it is given, so deleting a row changes the
 * caller's list. When the host is DaJianCuXiaoPinAddActivity, it also tells the activity to
 * release that item's id.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.DaJianCuXiaoPinAddActivity;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户的大件促销品列表：名称与数量。编辑时每行可删除，删除后该促销品可重新添加；
 * 只显示模式（setShowMode(true)）下不显示删除。
 */
public class DaJianCuXiaoPinAdapter2 extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<DaJianCuXiaoPinVo> items;
	private boolean showMode = false;

	public DaJianCuXiaoPinAdapter2(Context context, List<DaJianCuXiaoPinVo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty list of its own, so getCount and getItem still work.
		this.items = items != null ? items : new ArrayList<DaJianCuXiaoPinVo>();
	}

	public void setShowMode(boolean showMode) {
		this.showMode = showMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DaJianCuXiaoPinVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khda_amount_item, parent, false);
		}
		final DaJianCuXiaoPinVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.tv_amount)).setText(vo.getNumberString());
		View deleteView = convertView.findViewById(R.id.tv_delete);
		deleteView.setVisibility(showMode ? View.GONE : View.VISIBLE);
		// The listener is set on every bind because rows are recycled; it has to capture the item
		// at this position.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the first element equal to vo from the shared list.
				items.remove(vo);
				// Under any other host the row is only removed; no ids are kept in step.
				if (context instanceof DaJianCuXiaoPinAddActivity) {
					((DaJianCuXiaoPinAddActivity) context).removeCxpid(vo.getCxpid());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
