/*
 * Holds one row of the visit query read by KhbfAdapter. That adapter shows either khmc or name in
 * the first column, depending on whether the query was by salesperson. Every field has only a
 * getter.
 */
package com.ixlevel.work.khbf.domain;

/**
 * 拜访记录查询（按客户或按业务员）的一项
 */
public class KhbfDataVo {
	private String khbfId;
	/** 客户名称 */
	private String khmc;
	/** 拜访人姓名 */
	private String name;
	private String startTime;
	private String endTime;
	/** 拜访位置 */
	private String wz;
	/** 拜访总结 */
	private String bfzj;

	public String getKhbfId() {
		return khbfId;
	}

	public String getKhmc() {
		return khmc;
	}

	public String getName() {
		return name;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getWz() {
		return wz;
	}

	public String getBfzj() {
		return bfzj;
	}
}
