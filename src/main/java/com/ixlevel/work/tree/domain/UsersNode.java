/*
 * A plain holder for the user picker. id, pid and name are set only through the constructor and
 * have no getters here. deptID and nick can only be written.
 */
package com.ixlevel.work.tree.domain;

/**
 * 选人树的数据：部门（isNode 为 true）或部门下的用户。id、pid、name 由 TreeUtils 读出建树。
 */
public class UsersNode {
	private int id;
	private int pid;
	private String name;
	private boolean isNode;
	private long deptID;
	private String nick;
	private String userName;

	public UsersNode(int id, int pid, String name) {
		this.id = id;
		this.pid = pid;
		this.name = name;
	}

	public boolean isNode() {
		return isNode;
	}

	public void setNode(boolean isNode) {
		this.isNode = isNode;
	}

	public void setDeptID(long deptID) {
		this.deptID = deptID;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
