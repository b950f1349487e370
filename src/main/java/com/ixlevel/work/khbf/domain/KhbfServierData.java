/*
 * Holds one page of visit-query results. The raw text field is transient, which Gson skips, so it
 * stays null after parsing until setResult stores it for the local cache.
 */
package com.ixlevel.work.khbf.domain;

import java.util.List;

/**
 * 拜访记录查询的一页（get_khbf_by_khid、get_khbf_by_msid）；result 为服务器返回的原文，用于本地缓存
 */
public class KhbfServierData {
	/** 是否还有下一页 */
	private boolean hasNext;
	private List<KhbfDataVo> data;
	private transient String result;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<KhbfDataVo> getData() {
		return data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
