/*
 * A serializable value for one submitted report, read only through getters. Every field is a
 * string, dates included, so no parsing happens here.
 */
package com.ixlevel.work.gzrb.domain;

import java.io.Serializable;

/**
 * 一条已提交的工作日报：日期、今日总结、工作计划和计划日期
 */
public class GzRbVo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 日报日期 yyyy-MM-dd
	 */
	private String date;
	/**
	 * 今日工作总结
	 */
	private String summary;
	/**
	 * 工作计划
	 */
	private String plan;
	/**
	 * 计划日期 yyyy-MM-dd
	 */
	private String planDate;

	public String getDate() {
		return date;
	}

	public String getSummary() {
		return summary;
	}

	public String getPlan() {
		return plan;
	}

	public String getPlanDate() {
		return planDate;
	}
}
