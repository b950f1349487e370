/*
 * One page of the goods-payment approval list: the rows and whether a next page exists.
 */
package com.ixlevel.work.shenpi.domain;

import java.util.List;

public class ShenPiHuoKuanServerDataVo {
	private boolean hasNext;
	private List<ShenPiHuoKuanListVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<ShenPiHuoKuanListVo> getData() {
		return data;
	}
}
