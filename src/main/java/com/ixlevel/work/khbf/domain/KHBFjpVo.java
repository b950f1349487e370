/*
 * Holds one competitor and is Serializable, so it can be passed between screens. The id has a
 * setter, the name has only a getter, and the note can be set.
 */
package com.ixlevel.work.khbf.domain;

import java.io.Serializable;

/**
 * 竞品（get_jpdata 的一项）：竞品编号、名称；hdnr 为拜访或返利时填写的内容（情况、金额）
 */
public class KHBFjpVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jpId;
	private String jpName;
	private String hdnr;

	public String getJpId() {
		return jpId;
	}

	public void setJpId(String jpId) {
		this.jpId = jpId;
	}

	public String getJpName() {
		return jpName;
	}

	public String getHdnr() {
		return hdnr;
	}

	public void setHdnr(String hdnr) {
		this.hdnr = hdnr;
	}
}
