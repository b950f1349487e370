/*
 * One page of submitted reports, together with the raw response text.
 */
package com.ixlevel.work.gzrb.domain;

import java.util.List;

/**
 * 已提交工作日报的一页：{"hasNext":true,"data":[...]}，result 为服务器返回的原文（缓存用）
 */
public class GzRbServierData {
	private boolean hasNext;
	private List<GzRbVo> data;
	/**
	 * Gson and Java serialisation both skip transient fields, so this is only ever set by hand
	 * through setResult.
	 */
	private transient String result;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<GzRbVo> getData() {
		return data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
