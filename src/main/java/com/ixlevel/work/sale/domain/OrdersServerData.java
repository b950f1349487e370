/*
 * One page of the order list. Gson fills hasNext and data, and OrdersParser then stores the raw
 * response text in resultJson.
 */
package com.ixlevel.work.sale.domain;

import java.util.List;

/**
 * 一页订单（get_orders_list）：是否有下一页、本页订单，以及服务器返回的原文（缓存用）
 */
public class OrdersServerData {
	private boolean hasNext;
	private List<OrdersVo> data;
	/**
	 * transient makes Gson skip this field, so its only value comes through setResultJson.
	 */
	private transient String resultJson;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<OrdersVo> getData() {
		return data;
	}

	public String getResultJson() {
		return resultJson;
	}

	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}
}
