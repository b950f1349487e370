/*
 * One page of the user's expense applications (GetMyDataList): the rows and whether a next page
 * exists.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class FeiYongListServerDataVo implements Serializable {
	private static final long serialVersionUID = -6902866158301419546L;

	private boolean hasNext;// 是否有下一页
	private List<FenjiuFeiYongListVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<FenjiuFeiYongListVo> getData() {
		return data;
	}
}
