/*
 * Parses the customer-type array into KhLxVo items with Gson, filling the public id and text
 * fields by name. Parse errors propagate as exceptions.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.KhLxVo;

import java.util.List;

/**
 * 客户类型列表（getkhlx）：[{"id":..,"text":..}]
 */
public class KhLxParser extends JsonParser<List<KhLxVo>> {

	@Override
	public List<KhLxVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<KhLxVo>>() {
		}.getType());
	}
}
