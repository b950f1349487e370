/*
 * One step of an approval history: who handled it, the state code (passed, untreated, rejected,
 * or the same as a label), the opinion given when passing (offer) or rejecting (objection), the
 * time, and the approver's head and signature image paths. A step of an extension's own history
 * (XuJiaProgressInfo) is copied over field by field so the same adapters can show it.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class StateInfo implements Serializable {
	private static final long serialVersionUID = -2164011432787250713L;

	private String userName;// 审批人姓名
	private String state;// 审批状态
	private String offer;// 同意意见
	private String objection;// 驳回意见
	private String time;// 处理时间
	private String head;// 审批人头像
	private String signature;// 签字图片

	public StateInfo() {
	}

	public StateInfo(XuJiaProgressInfo info) {
		this.userName = info.getUserName();
		this.state = info.getState();
		this.offer = info.getOffer();
		this.objection = info.getObjection();
		this.time = info.getTime();
		this.head = info.getHead();
		this.signature = info.getSignature();
	}

	public String getUserName() {
		return userName;
	}

	public String getState() {
		return state;
	}

	public String getOffer() {
		return offer;
	}

	public String getObjection() {
		return objection;
	}

	public String getTime() {
		return time;
	}

	public String getHead() {
		return head;
	}

	public String getSignature() {
		return signature;
	}
}
