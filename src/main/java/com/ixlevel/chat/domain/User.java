/*
 * Serializable contact record. username is the key that the contact table and the contact maps
 * use. The F_dept and F_Head accessors keep the server's field names. toString prints only the
 * username, name and department.
 */
package com.ixlevel.chat.domain;

import java.io.Serializable;

/**
 * 通讯录用户。字段名即服务器返回的用户JSON的字段名。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 通讯录主键，与登录名相同 */
	private String username;
	/** 显示的昵称 */
	private String nick;
	/** 通讯录分组的首字母 */
	private String header;
	/** 登录名（手机号） */
	private String login;
	/** 姓名 */
	private String name;
	/** 部门名称 */
	private String F_dept;
	/** 头像路径 */
	private String F_Head;
	/** 部门编号 */
	private long dept_id;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getF_dept() {
		return F_dept;
	}

	public void setF_dept(String dept) {
		this.F_dept = dept;
	}

	public String getF_Head() {
		return F_Head;
	}

	public void setF_Head(String head) {
		this.F_Head = head;
	}

	public long getDeptId() {
		return dept_id;
	}

	public void setDeptId(long deptId) {
		this.dept_id = deptId;
	}

	@Override
	public String toString() {
		return "User [username=" + username + ", name=" + name + ", dept=" + F_dept + "]";
	}
}
