/*
 * Holds one page of the product stock and sales ranking, with a flag that says whether another
 * page follows.
 */
package com.ixlevel.work.sjfx.domain;

import java.util.List;

/**
 * 商品进销货量排名的一页：{"hasNext":false,"data":[{"pid","productName","description","spec","unit","stocks","sales"}]}
 */
public class DataAnalysisProductServerDataVo {
	private boolean hasNext;
	private List<DataAnalysisProductVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<DataAnalysisProductVo> getData() {
		return data;
	}
}
