/*
 * Turns a flat list of data objects into a tree of Nodes in depth-first order, then picks the rows
 * that are currently visible and keeps check marks consistent. getSortedNodes links nodes by pid
 * and walks from each root, setting level and default expansion. filterVisibleNodes is then
 * applied to that sorted list. setNodeChecked pushes a check down to every descendant and then
 * recomputes each ancestor.
 */
package com.ixlevel.work.tree;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.tree.domain.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树的工具：把数据对象转成按深度优先排好的节点列表，求当前可见的节点，维护勾选状态。
 * 数据对象的 id、pid（int）、name（String）和 isNode（boolean）字段用反射读取。
 */
public class TreeUtils {

	private TreeUtils() {
	}

	/**
	 * 把数据转成节点并排序：父节点在前，子节点按原顺序紧跟其后。层级小于 defaultExpandLevel 的节点展开。
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel,
			boolean hideChecked) throws IllegalArgumentException, IllegalAccessException {
		// Parents are linked before the walk, so each node's children list is complete when
		// addNode recurses.
		List<Node> nodes = convertDatas2Nodes(datas, hideChecked);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Walking only from roots puts each child right after its parent, with siblings in
			// input order.
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	/**
	 * 只留父节点链全部展开的节点，同时更新展开/收起图标
	 */
	public static List<Node> filterVisibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				// Icons are set only for nodes that will be shown, reflecting their current expand
				// state.
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 勾选或取消节点及其全部子孙，再更新父节点
	 */
	public static void setNodeChecked(Node node, boolean checked) {
		// Children are set first so the parent recount sees the new states.
		setChildrenChecked(node, checked);
		updateParentChecked(node);
	}

	/**
	 * 父节点只在全部子节点都勾选时勾选，沿父链向上更新
	 */
	public static void updateParentChecked(Node node) {
		Node parent = node.getParent();
		while (parent != null) {
			boolean allChecked = true;
			// Example: a parent with children A checked and B unchecked becomes unchecked;
			// checking B checks the parent, and the grandparent is then recounted the same way.
			for (Node child : parent.getChildren()) {
				if (!child.isChecked()) {
					allChecked = false;
					break;
				}
			}
			parent.setChecked(allChecked);
			parent = parent.getParent();
		}
	}

	private static void setChildrenChecked(Node node, boolean checked) {
		node.setChecked(checked);
		for (Node child : node.getChildren()) {
			setChildrenChecked(child, checked);
		}
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
		node.setLevel(level);
		// With defaultExpandLevel 1 only roots (level 0) start expanded; 0 expands none, and nodes
		// above the limit keep their current expand state.
		if (level < defaultExpandLevel) {
			node.setExpand(true);
		}
		result.add(node);
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, level + 1);
		}
	}

	private static <T> List<Node> convertDatas2Nodes(List<T> datas, boolean hideChecked)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		Map<Integer, Node> byId = new HashMap<Integer, Node>();
		for (T data : datas) {
			// Fields the class lacks keep these defaults, e.g. a class with no pid field gives pid
			// 0.
			int id = 0;
			int pId = 0;
			String name = null;
			boolean isNode = false;
			// getDeclaredFields reads only the object's own class, not fields inherited from
			// superclasses.
			for (Field field : data.getClass().getDeclaredFields()) {
				String fieldName = field.getName();
				if ("id".equals(fieldName)) {
					field.setAccessible(true);
					// id and pid must be int-compatible fields, otherwise getInt throws
					// IllegalArgumentException.
					id = field.getInt(data);
				} else if ("pid".equals(fieldName)) {
					field.setAccessible(true);
					pId = field.getInt(data);
				} else if ("name".equals(fieldName)) {
					field.setAccessible(true);
					name = (String) field.get(data);
				} else if ("isNode".equals(fieldName)) {
					field.setAccessible(true);
					isNode = field.getBoolean(data);
				}
			}
			Node node = new Node(id, pId, name, data);
			node.setNode(isNode);
			node.setHideChecked(hideChecked);
			nodes.add(node);
			// With duplicate ids the map keeps the last node, so children attach to that one.
			byId.put(id, node);
		}
		for (Node node : nodes) {
			Node parent = byId.get(node.getpId());
			// Skips self-parenting, e.g. id 5 with pid 5, which would otherwise make addNode
			// recurse forever.
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		return nodes;
	}

	private static void setNodeIcon(Node node) {
		if (node.isNode()) {
			node.setIcon(node.isExpand() ? R.drawable.tree_expand : R.drawable.tree_collapse);
		} else {
			// Non-node rows get -1 instead of a drawable id.
			node.setIcon(-1);
		}
	}
}
