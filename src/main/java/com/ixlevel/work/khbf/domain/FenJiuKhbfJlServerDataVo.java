/*
 * Holds one page of the user's visit records as filled by Gson through BfjlRequest, with a flag
 * for a further page.
 */
package com.ixlevel.work.khbf.domain;

import java.util.List;

/**
 * 本人拜访记录的一页（fenjiu_ke_hu_bai_fang_ji_lu_all）
 */
public class FenJiuKhbfJlServerDataVo {
	/** 是否还有下一页 */
	private boolean hasNext;
	private List<FenjiuKhbfJlListVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<FenjiuKhbfJlListVo> getData() {
		return data;
	}
}
