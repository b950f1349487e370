/*
 * One expense (费用) application in the approval lists. state is the user's own step: "untreated"
 * while it waits for the user, else "passed" or "rejected".
 */
package com.ixlevel.work.shenpi.domain;

import java.io.Serializable;

public class ShenPiFeiYongListVo implements Serializable {
	private static final long serialVersionUID = 5133824021337410926L;

	private String appId;// 申请编号
	private String proposerName;// 申请人
	private String dept;// 申请人部门
	private String head;// 申请人头像
	private String sendTime;// 申请时间
	private String title;
	private String lclx;// 流程类型
	private String gdlcId;
	private String gdlcmc;
	private String state;// 我的审批状态
	private String gsmc;// 公司代码

	public String getAppId() {
		return appId;
	}

	public String getProposerName() {
		return proposerName;
	}

	public String getDept() {
		return dept;
	}

	public String getHead() {
		return head;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getTitle() {
		return title;
	}

	public String getLclx() {
		return lclx;
	}

	public String getGdlcId() {
		return gdlcId;
	}

	public String getGdlcmc() {
		return gdlcmc;
	}

	public String getState() {
		return state;
	}

	public String getGsmc() {
		return gsmc;
	}
}
