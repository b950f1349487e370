/*
 * Parses a JSON array of value and text objects into HwlyVo items with Gson. The anonymous
 * TypeToken subclass carries the generic list type.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.HwlyVo;

import java.util.List;

/**
 * 具体货物来源列表：[{"value":..,"text":..}]
 */
public class HwlyParser extends JsonParser<List<HwlyVo>> {

	@Override
	public List<HwlyVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<HwlyVo>>() {
		}.getType());
	}
}
