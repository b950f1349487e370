/*
 * Holds one page of subordinate users as Gson reads it, plus a flag for whether another page
 * follows.
 */
package com.ixlevel.work.subordinate_task.domain;

import com.ixlevel.chat.domain.User;

import java.util.List;

/**
 * 下属人员列表的一页：是否还有下一页和本页的人员
 */
public class UserServerDataVo {
	private boolean hasNext;
	private List<User> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<User> getData() {
		return data;
	}
}
