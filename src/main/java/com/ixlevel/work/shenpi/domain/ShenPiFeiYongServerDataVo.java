/*
 * One page of the expense approval list: the rows and whether a next page exists.
 */
package com.ixlevel.work.shenpi.domain;

import java.util.List;

public class ShenPiFeiYongServerDataVo {
	private boolean hasNext;
	private List<ShenPiFeiYongListVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<ShenPiFeiYongListVo> getData() {
		return data;
	}
}
