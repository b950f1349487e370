/*
 * One node of the department tree: id, display name and child nodes, filled by Gson from the
 * department JSON.
 */
package com.ixlevel.chat.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 部门树的一个节点
 */
public class DeptVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 部门编号 */
	private long id;
	/** 部门名称 */
	private String text;
	/** 下级部门 */
	private List<DeptVo> children;

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<DeptVo> getChildren() {
		return children;
	}
}
