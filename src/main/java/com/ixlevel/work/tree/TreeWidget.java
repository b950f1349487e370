/*
 * Turns a flat data list into a tree adapter. nodes keeps every node in depth-first order, and
 * visibleNodes is rebuilt from it after each expand, collapse or refresh, so every list position
 * indexes visibleNodes. Row clicks arrive through the listener the constructor puts on the
 * ListView, and checkbox clicks through listeners attached per row in getView. Both paths change
 * Node state in place and then call notifyDataSetChanged, so the list redraws from the new visible
 * set.
 */
package com.ixlevel.work.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.tree.domain.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的 adapter 基类。构造时把数据转成节点（见 TreeUtils），只显示父节点链展开的节点。
 * 点一行：有子节点的展开或收起，然后回调 NodeListener.onClick。行里 id 为 id_treeNode_check 的
 * 勾选框被点时，勾选或取消该节点及其子孙，并以全部已勾选节点回调 onCheckChange。
 * 子类用 getConvertView 画行。
 */
public abstract class TreeWidget<T> extends BaseAdapter {

	/**
	 * 节点点击和勾选变化的回调
	 */
	public interface NodeListener {
		void onClick(Node node, int position);

		void onCheckChange(Node node, int position, List<Node> checkedNode);
	}

	protected Context context;
	protected LayoutInflater inflater;
	/** 全部节点，深度优先排序 */
	protected List<Node> nodes;
	/** 当前显示的节点 */
	protected List<Node> visibleNodes;
	/**
	 * Null until setOnTreeNodeListener is called; while it is null, both callbacks are skipped.
	 */
	private NodeListener nodeListener;

	/**
	 * @param defaultExpandLevel 层级小于它的节点默认展开
	 * @param hideChecked        true 时不显示勾选框
	 */
	public TreeWidget(ListView listView, Context context, List<T> datas, int defaultExpandLevel,
			boolean hideChecked) throws IllegalArgumentException, IllegalAccessException {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.nodes = TreeUtils.getSortedNodes(datas, defaultExpandLevel, hideChecked);
		// The visible list is derived from nodes, so it can only be computed after the sorted list
		// exists.
		this.visibleNodes = TreeUtils.filterVisibleNodes(this.nodes);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = visibleNodes.get(position);
				// The listener gets the position as it was clicked, before the toggle reshapes the
				// visible rows below it.
				expandOrCollapse(position);
				if (nodeListener != null) {
					nodeListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * getView replaces the left padding of the returned view, so any left padding set in the row
	 * layout is lost.
	 */
	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	public void setOnTreeNodeListener(NodeListener listener) {
		this.nodeListener = listener;
	}

	public List<Node> getAllNodes() {
		return nodes;
	}

	/**
	 * 节点状态改过之后重算可见节点并刷新
	 */
	public void refreshNodes(List<Node> nodes) {
		// The adapter keeps this list itself, so callers change node state first and then pass the
		// list here to recompute what shows.
		this.nodes = nodes;
		this.visibleNodes = TreeUtils.filterVisibleNodes(this.nodes);
		notifyDataSetChanged();
	}

	/**
	 * 把勾选变化交给监听者
	 */
	public void notifyCheckChange(Node node, int position, List<Node> checkedNodes) {
		if (nodeListener != null) {
			nodeListener.onCheckChange(node, position, checkedNodes);
		}
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Node node = visibleNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		int indent = (int) (node.getLevel() * 20 * context.getResources().getDisplayMetrics().density);
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		View checkView = convertView.findViewById(R.id.id_treeNode_check);
		// Rows whose layout has no check view get no check handling at all.
		if (checkView != null) {
			// A new listener is set on every bind and replaces the one from the recycled row, so
			// the captured node and position match the row being shown.
			checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TreeUtils.setNodeChecked(node, !node.isChecked());
					// Checked nodes are collected from all nodes, including those hidden under
					// collapsed parents.
					List<Node> checkedNodes = new ArrayList<Node>();
					for (Node item : nodes) {
						if (item.isChecked()) {
							checkedNodes.add(item);
						}
					}
					notifyCheckChange(node, position, checkedNodes);
					// Redraws so that the check views of descendants show the new state.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * 有子节点的节点切换展开状态
	 */
	private void expandOrCollapse(int position) {
		Node node = visibleNodes.get(position);
		// Leaves do not toggle, but onItemClick still reports the click for them.
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			visibleNodes = TreeUtils.filterVisibleNodes(nodes);
			notifyDataSetChanged();
		}
	}
}
