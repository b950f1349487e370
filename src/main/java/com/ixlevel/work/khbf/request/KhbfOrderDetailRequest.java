/*
 * Maps one order-detail JSON object onto FenjiuKhbfDDVo with Gson. Nested detail lines are filled
 * by matching field names.
 */
package com.ixlevel.work.khbf.request;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenjiuKhbfDDVo;

/**
 * 拜访中提交的订单详情解析：一个订单对象，明细在 ddmx 中
 */
public class KhbfOrderDetailRequest extends JsonParser<FenjiuKhbfDDVo> {

	@Override
	public FenjiuKhbfDDVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, FenjiuKhbfDDVo.class);
	}
}
