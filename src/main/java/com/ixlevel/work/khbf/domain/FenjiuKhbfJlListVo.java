/*
 * Holds one row of the visit-record list, the type BfjlAdapter shows. Being Serializable with a
 * fixed version id, it can travel in an Intent or Bundle. Most fields have setters, but the
 * customer type name is read-only.
 */
package com.ixlevel.work.khbf.domain;

import java.io.Serializable;

/**
 * 拜访记录列表的一项：拜访编号、客户名称和类型、开始结束时间、位置和偏差距离
 */
public class FenjiuKhbfJlListVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String khbfId;
	private String khmc;
	private String khlxmc;
	private String startTime;
	private String endTime;
	/** 拜访地点与客户位置的距离（米） */
	private String warp;
	/** 拜访位置 */
	private String wz;

	public String getKhbfId() {
		return khbfId;
	}

	public void setKhbfId(String khbfId) {
		this.khbfId = khbfId;
	}

	public String getKhmc() {
		return khmc;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

	public String getKhlxmc() {
		return khlxmc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * The distance and location are text as received, not numbers.
	 */
	public String getWarp() {
		return warp;
	}

	public void setWarp(String warp) {
		this.warp = warp;
	}

	public String getWz() {
		return wz;
	}

	public void setWz(String wz) {
		this.wz = wz;
	}
}
