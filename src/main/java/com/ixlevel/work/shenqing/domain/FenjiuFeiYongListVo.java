/*
 * Holds one row of the expense list as the server sends it: applicant, title, time, approver,
 * approval state and company, plus the gdlc and lclx fields, which are only stored and returned.
 * The class is Serializable so a whole row can travel as an Intent extra, which
 * FeiYongFindFragment does when a row is tapped.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class FenjiuFeiYongListVo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized rows readable between builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 585501997325767274L;

	/**
	 * These are the state codes this type names. "passed" and "rejected" match the codes
	 * ApprovalStateAdapter maps, but "underway" is not one of the codes that adapter maps.
	 */
	public static final String STATE_PASSED = "passed"; // 批准
	public static final String STATE_REJECTED = "rejected";// 驳回
	public static final String STATE_UNDERWAY = "underway";// 进行中

	private String proposerHead;// 申请人头像
	private String proposerName;// 申请人
	private String proposerDept;// 申请人部门
	private String id;// 报销编号
	private String title;// 报销标题
	/**
	 * The time is kept as the raw string from the server, and no code here parses or formats it.
	 */
	private String time;
	private String approverName;// 审批人姓名
	/**
	 * The state holds a raw code such as STATE_PASSED rather than a display label.
	 */
	private String state; // 审批状态
	private String gsmc;// 公司名称
	private String gdlcId;
	private String gdlcmc;
	private String lclx;

	public String getLclx() {
		return lclx;
	}

	public void setLclx(String lclx) {
		this.lclx = lclx;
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

	public void setGdlcmc(String gdlcmc) {
		this.gdlcmc = gdlcmc;
	}

	public String getGsmc() {
		return gsmc;
	}

	public void setGsmc(String gsmc) {
		this.gsmc = gsmc;
	}

	public String getProposerHead() {
		return proposerHead;
	}

	public void setProposerHead(String proposerHead) {
		this.proposerHead = proposerHead;
	}

	public String getProposerName() {
		return proposerName;
	}

	public void setProposerName(String proposerName) {
		this.proposerName = proposerName;
	}

	public String getProposerDept() {
		return proposerDept;
	}

	public void setProposerDept(String proposerDept) {
		this.proposerDept = proposerDept;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getApproverName() {
		return approverName;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
