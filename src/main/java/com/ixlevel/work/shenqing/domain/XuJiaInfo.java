/*
 * One extension (续假) of a leave application: its id, days, new end time, reason, state label,
 * flow (lclx, gdlcId, gdlcmc) and its own approval steps (xjsplc).
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class XuJiaInfo implements Serializable {
	private static final long serialVersionUID = -5312917709466372316L;

	private String xjsqId;// 续假申请编号
	private String xjDays;// 续假天数
	private String xjEndTime;// 续假结束时间
	private String xjReason;// 续假理由
	private String state;// 审批状态
	private String lclx;
	private String gdlcId;
	private String gdlcmc;
	private List<XuJiaProgressInfo> xjsplc;// 续假审批流程

	public String getXjsqId() {
		return xjsqId;
	}

	public String getXjDays() {
		return xjDays;
	}

	public String getXjEndTime() {
		return xjEndTime;
	}

	public String getXjReason() {
		return xjReason;
	}

	public String getState() {
		return state;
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

	public List<XuJiaProgressInfo> getXjsplc() {
		return xjsplc;
	}
}
