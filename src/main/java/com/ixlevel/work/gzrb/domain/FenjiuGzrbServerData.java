/*
 * One page of daily reports as filled from JSON, where hasNext tells whether another page follows.
 */
package com.ixlevel.work.gzrb.domain;

import java.util.List;

/**
 * 工作日报列表的一页：{"hasNext":true,"data":[...]}
 */
public class FenjiuGzrbServerData {
	private boolean hasNext;
	private List<FenjiuGzrbVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<FenjiuGzrbVo> getData() {
		return data;
	}
}
