/*
 * Holds one page of a single customer's visits as filled by Gson, with a flag telling whether a
 * further page exists.
 */
package com.ixlevel.work.khbf.domain;

import java.util.List;

/**
 * 单个客户拜访记录的一页（get_fenjiu_khbf_by_id）
 */
public class FenjiuKhbfFindServierData {
	/** 是否还有下一页 */
	private boolean hasNext;
	private List<FenjiuDanKhFindVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<FenjiuDanKhFindVo> getData() {
		return data;
	}
}
