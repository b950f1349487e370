/*
 * Gson fills this page envelope; getData returns null when the JSON has no data field.
 */
package com.ixlevel.work.xxcj.domain;

import java.util.List;

/**
 * 信息采集记录列表的一页：是否还有下一页和本页的记录
 */
public class XxCjServierData {
	private boolean hasNext;
	private List<XxCjVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<XxCjVo> getData() {
		return data;
	}
}
