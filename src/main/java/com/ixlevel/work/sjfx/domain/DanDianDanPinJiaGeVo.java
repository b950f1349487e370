/*
 * Holds one day of a single-store, single-product price series as Gson reads it from the server.
 */
package com.ixlevel.work.sjfx.domain;

/**
 * 单店单品价格的一天：date（yyyy-MM-dd），price（当天的价格，没有为空）
 */
public class DanDianDanPinJiaGeVo {
	private String date;
	private String price;

	public String getDate() {
		return date;
	}

	public String getPrice() {
		return price;
	}
}
