/*
 * Turns an order-item JSON array into a list of OrderItemVo with Gson. Every field lands as a
 * String, including values sent as JSON numbers.
 */
package com.ixlevel.work.sale.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sale.domain.OrderItemVo;

import java.util.List;

/**
 * 订单明细（get_order_item）：[{"listId","productName","spec","description","unit","price","amount","moneys","stockAmount"}]
 */
public class OrderItemsRequest extends JsonParser<List<OrderItemVo>> {

	@Override
	public List<OrderItemVo> parseJson(String json) throws Exception {
		// A new Gson is made on each call, so parses share no state.
		return new Gson().fromJson(json, new TypeToken<List<OrderItemVo>>() {
		}.getType());
	}
}
