/*
 * Parses a JSON array into a list of competitors with Gson.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.util.List;

/**
 * 竞品列表解析：竞品对象的 JSON 数组
 */
public class JpDataParser extends JsonParser<List<KHBFjpVo>> {

	@Override
	public List<KHBFjpVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken keeps the element type, which a plain class literal loses
		// through erasure.
		return new Gson().fromJson(json, new TypeToken<List<KHBFjpVo>>() {
		}.getType());
	}
}
