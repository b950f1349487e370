/*
 * One leave (请假) or matter (事项) application waiting for the user's approval or handled by the
 * user, as the approval lists send it. Serializable, so a row travels whole as the "data" extra to
 * the approval screen.
 */
package com.ixlevel.work.shenpi.domain;

import java.io.Serializable;

public class ShenPiVo implements Serializable {
	private static final long serialVersionUID = -2270874410871093021L;

	private String appId;// 申请编号
	private String proposer;// 申请人
	private String proposerLogin;// 申请人登录名
	private String head;// 申请人头像
	private String dept;// 申请人部门
	private String approver;// 当前审批人登录名
	private String sendTime;// 申请时间
	private String lclx;// 流程类型
	private String gdlcId;// 固定流程编号
	private String gdlcmc;// 固定流程名称
	// 请假
	private String type;
	private String days;
	private String reason;
	private String startTime;
	private String endTime;
	private String destroyTime;// 销假时间
	private String xjbz;// 销假备注
	// 事项
	private String title;
	private String content;
	private String fjPath;// 附件路径
	private String gsmc;// 公司代码

	public String getAppId() {
		return appId;
	}

	public String getProposer() {
		return proposer;
	}

	public String getProposerLogin() {
		return proposerLogin;
	}

	public String getHead() {
		return head;
	}

	public String getDept() {
		return dept;
	}

	public String getApprover() {
		return approver;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getLclx() {
		return lclx;
	}

	public String getGdlcId() {
		return gdlcId;
	}

	public void setGdlcId(String gdlcId) {
		this.gdlcId = gdlcId;
	}

	public String getGdlcmc() {
		return gdlcmc;
	}

	public String getType() {
		return type;
	}

	public String getDays() {
		return days;
	}

	public String getReason() {
		return reason;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDestroyTime() {
		return destroyTime;
	}

	public String getXjbz() {
		return xjbz;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getFjPath() {
		return fjPath;
	}

	public String getGsmc() {
		return gsmc;
	}
}
