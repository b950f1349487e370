/*
 * A tree node that holds both links and view state. parent and children are filled when the tree
 * is built, and isLeaf, isRoot and isParentExpand are derived from those links, not from pId or
 * level. The adapter changes the expand and checked flags, and they are read when the visible list
 * is recomputed.
 */
package com.ixlevel.work.tree.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：id 与父 id（pId，根为 0 或找不到父节点的 id），显示名，层级，展开状态，
 * 勾选状态，以及它包装的数据对象（getObject）。isNode 为 true 表示部门等分组节点。
 */
public class Node {
	private int id;
	private int pId;
	private String name;
	/** 根为 0 */
	private int level;
	private boolean isExpand = false;
	/** 展开/收起图标，叶子为 -1 */
	private int icon = -1;
	private boolean isNode;
	private boolean checked;
	private boolean hideChecked;
	private Object object;
	private Node parent;
	/**
	 * getChildren returns this same list, so children are added through it.
	 */
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String name, Object object) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.object = object;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isNode() {
		return isNode;
	}

	public void setNode(boolean isNode) {
		this.isNode = isNode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isHideChecked() {
		return hideChecked;
	}

	public void setHideChecked(boolean hideChecked) {
		this.hideChecked = hideChecked;
	}

	public Object getObject() {
		return object;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		// Only the children list decides this; a group node with isNode true and no children still
		// counts as a leaf.
		return children.isEmpty();
	}

	/**
	 * 父节点链全部展开时才显示
	 */
	public boolean isParentExpand() {
		// Walks up to the root. For root → A → B, B shows only if A and root are both expanded; a
		// node with no parent always shows.
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}
}
