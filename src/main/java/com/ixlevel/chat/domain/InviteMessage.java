/*
 * Plain mutable holder for a friend-request or group-invitation message. It performs no checks of
 * its own. Its status comes from a fixed-order enum.
 */
package com.ixlevel.chat.domain;

/**
 * 好友申请或群邀请消息
 */
public class InviteMessage {
	private int id;
	/** 发出申请的用户 */
	private String from;
	private long time;
	/** 申请理由 */
	private String reason;
	/**
	 * Stored by ordinal, for example REFUSED is 4. Adding values anywhere but the end would change
	 * what existing rows mean.
	 */
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;
	/** 群邀请人 */
	private String groupInviter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupInviter() {
		return groupInviter;
	}

	public void setGroupInviter(String groupInviter) {
		this.groupInviter = groupInviter;
	}

	/**
	 * 消息状态，按序号存入数据库，顺序不能改变
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被同意 */
		BEAGREED,
		/** 被拒绝 */
		BEREFUSED,
		/** 同意 */
		AGREED,
		/** 拒绝 */
		REFUSED,
		/** 被申请 */
		BEAPPLYED,
		/** 收到群邀请 */
		GROUPINVITATION,
		/** 群邀请被接受 */
		GROUPINVITATION_ACCEPTED,
		/** 群邀请被拒绝 */
		GROUPINVITATION_DECLINED
	}
}
