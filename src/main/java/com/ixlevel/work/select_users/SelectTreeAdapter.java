/*
 * Renders the rows of a checkable tree for user selection, built on TreeWidget, which supplies
 * inflater, context, nodes and visibleNodes. getConvertView recycles rows through a ViewHolder and
 * styles each row from its Node. setNodes swaps in a whole new node list and recomputes which
 * nodes are visible before redrawing.
 */
package com.ixlevel.work.select_users;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.tree.TreeUtils;
import com.ixlevel.work.tree.TreeWidget;
import com.ixlevel.work.tree.domain.Node;

import java.util.List;

public class SelectTreeAdapter<T> extends TreeWidget<T> {
	public SelectTreeAdapter(ListView paramListView, Context paramContext,
			List<T> paramList, int paramInt, boolean paramBoolean)
			throws IllegalArgumentException, IllegalAccessException {
		super(paramListView, paramContext, paramList, paramInt, paramBoolean);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only once; recycled rows reuse the holder stored as the
		// row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.users_tree_dept_item_layout, null);
			viewHolder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.id_treeNode_check));
			viewHolder.iconView = ((ImageView) convertView
					.findViewById(R.id.id_treenode_icon));
			viewHolder.nameView = ((TextView) convertView
					.findViewById(R.id.id_treenode_name));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 如果不是节点，文字置灰，隐藏图标
		if (!node.isNode()) {
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.hui));
			viewHolder.iconView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.nameView.setTextColor(Color.BLACK);
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.iconView.setImageResource(node.getIcon());
		}
		if (node.isHideChecked()) {
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// The checked state is shown by swapping the background drawable, not by the
			// CheckBox's own checked state.
			setCheckBoxBackground(viewHolder.checkBox, node.isChecked());
		}
		viewHolder.nameView.setText(node.getName());
		return convertView;
	}

	private void setCheckBoxBackground(CheckBox checkBox, boolean isChecked) {
		if (isChecked) {
			checkBox.setBackgroundResource(R.drawable.dx_checkbox_on);
		} else {
			checkBox.setBackgroundResource(R.drawable.dx_checkbox_off);
		}
	}

	/**
	 * 更新adapter
	 * 
	 * @param nodes
	 */
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;

		// 更新显示节点
		this.visibleNodes = TreeUtils.filterVisibleNodes(this.nodes);

		// 刷新显示
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		CheckBox checkBox;
		ImageView iconView;
		TextView nameView;

		private ViewHolder() {
		}
	}
}
