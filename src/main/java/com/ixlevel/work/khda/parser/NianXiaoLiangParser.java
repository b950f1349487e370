/*
 * Parses the product-type array into NianXiaoLiangVo items with Gson. Only keys present in the
 * JSON are filled, so countNumber stays null here.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;

import java.util.List;

/**
 * 年销量产品类型列表：[{"typeId":..,"typeName":..}]
 */
public class NianXiaoLiangParser extends JsonParser<List<NianXiaoLiangVo>> {

	@Override
	public List<NianXiaoLiangVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<NianXiaoLiangVo>>() {
		}.getType());
	}
}
