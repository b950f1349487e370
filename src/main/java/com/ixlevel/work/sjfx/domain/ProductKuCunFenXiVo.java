/*
 * Holds one day of reported inventory for a product; both values stay the strings Gson read.
 */
package com.ixlevel.work.sjfx.domain;

/**
 * 库存分析的一天：date（yyyy-MM-dd），inventory（当天上报的库存，没有上报为空）
 */
public class ProductKuCunFenXiVo {
	private String date;
	private String inventory;

	public String getDate() {
		return date;
	}

	public String getInventory() {
		return inventory;
	}
}
