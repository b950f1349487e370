/*
 * Lists annual-sales entries with their type name and quantity, and in edit mode lets each row
 * remove its entry. A delete removes the item from the shared list. When the hosting context is
 * NianXiaoLiangAddActivity, it also passes the type id to removeTypeId so that type can be chosen
 * again. setShowOnly turns the delete control off or on and redraws.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.NianXiaoLiangAddActivity;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 年销量列表：产品类型与数量。编辑时每行可删除，删除后该类型可重新添加；
 * 只显示模式（setShowOnly(true)）下不显示删除。
 */
public class ProductAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<NianXiaoLiangVo> items;
	private boolean showOnly = false;

	public ProductAdapter(Context context, List<NianXiaoLiangVo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The given list is kept, not copied, so deletes made here also change the caller's list.
		this.items = items != null ? items : new ArrayList<NianXiaoLiangVo>();
	}

	public void setShowOnly(boolean showOnly) {
		this.showOnly = showOnly;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NianXiaoLiangVo getItem(int position) {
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
		final NianXiaoLiangVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getTypeName());
		((TextView) convertView.findViewById(R.id.tv_amount)).setText(vo.getCountNumber());
		View deleteView = convertView.findViewById(R.id.tv_delete);
		deleteView.setVisibility(showOnly ? View.GONE : View.VISIBLE);
		// A fresh listener is attached on every bind because a recycled row must capture the vo at
		// its current position, not the one it showed before.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(Object) drops the first element equal to vo; it runs before
				// notifyDataSetChanged so the redraw already sees the shorter list.
				items.remove(vo);
				if (context instanceof NianXiaoLiangAddActivity) {
					((NianXiaoLiangAddActivity) context).removeTypeId(vo.getTypeId());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
