/*
 * One leave (请假) or matter (事项) application as the server lists it. Leave rows fill type, days,
 * reason and the start and end times; matter rows fill title, content, the attachment path and
 * the company code. The state arrives as a display label (批准, 拒绝, 进行中). Serializable, so a
 * row travels whole as the "data" extra to the progress screen and back to the forms.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class ShenQingVo implements Serializable {
	private static final long serialVersionUID = 3817230918827377311L;

	private String id;// 申请编号
	private String proposer;// 申请人
	private String proposerHead;// 申请人头像
	private String dept;// 申请人部门
	private String approver;// 当前审批人登录名
	private String sendTime;// 申请时间
	private String state;// 审批状态
	private String lclx;// 流程类型
	private String gdlcmc;// 固定流程名称
	// 请假
	private String type;// 请假类型
	private String days;// 请假天数
	private String reason;// 理由
	private String startTime;
	private String endTime;
	private String destroyTime;// 销假时间
	private int destroyState;// 0:未销假 1:已销假
	private String xjbz;// 销假备注
	// 事项
	private String title;
	private String content;
	private String fjPath;// 附件路径
	private String gsmc;// 公司代码

	public String getId() {
		return id;
	}

	public String getProposer() {
		return proposer;
	}

	public String getProposerHead() {
		return proposerHead;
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

	public String getState() {
		return state;
	}

	public String getLclx() {
		return lclx;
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

	public int getDestroyState() {
		return destroyState;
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
