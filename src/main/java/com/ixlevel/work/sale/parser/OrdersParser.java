/*
 * Turns an order-list response into OrdersServerData with Gson and attaches the raw text to it, so
 * the same page text can be stored and parsed again later.
 */
package com.ixlevel.work.sale.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sale.domain.OrdersServerData;

/**
 * 订单列表：{"hasNext":true,"data":[订单...]}，原文保存在 resultJson 中供缓存
 */
public class OrdersParser extends JsonParser<OrdersServerData> {

	public OrdersServerData parse(String json) throws Exception {
		OrdersServerData serverData = new Gson().fromJson(json, OrdersServerData.class);
		// Set after Gson runs, because resultJson is transient and Gson never fills it.
		serverData.setResultJson(json);
		return serverData;
	}

	@Override
	public OrdersServerData parseJson(String json) throws Exception {
		return parse(json);
	}
}
