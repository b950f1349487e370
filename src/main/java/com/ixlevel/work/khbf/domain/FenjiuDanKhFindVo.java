/*
 * Holds one visit of a single customer as filled by Gson, read-only. The distance and location are
 * kept as the server's text.
 */
package com.ixlevel.work.khbf.domain;

/**
 * 单个客户的一条拜访记录（get_fenjiu_khbf_by_id 的一项）：拜访编号、拜访人、开始结束时间、位置和偏差距离
 */
public class FenjiuDanKhFindVo {
	private String khbfId;
	/** 拜访人姓名 */
	private String name;
	private String startTime;
	private String endTime;
	/** 拜访地点与客户位置的距离（米） */
	private String warp;
	/** 拜访位置 */
	private String wz;

	public String getKhbfId() {
		return khbfId;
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

	/**
	 * This is text, so a caller must parse it before doing any arithmetic.
	 */
	public String getWarp() {
		return warp;
	}

	public String getWz() {
		return wz;
	}
}
