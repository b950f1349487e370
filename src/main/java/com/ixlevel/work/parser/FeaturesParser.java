/*
 * Maps a JSON array of feature entries onto FeaturesVo objects with Gson; parseJson only delegates
 * to the public parse.
 */
package com.ixlevel.work.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.domain.FeaturesVo;

import java.util.List;

/**
 * 用户功能配置解析：[{"feature":"审批","children":[{"feature":"请假审批"}]}, ...]
 */
public class FeaturesParser extends JsonParser<List<FeaturesVo>> {

	@Override
	public List<FeaturesVo> parseJson(String json) throws Exception {
		return parse(json);
	}

	public List<FeaturesVo> parse(String json) throws Exception {
		// The anonymous TypeToken subclass keeps the generic List<FeaturesVo> type, which a plain
		// class literal would lose to erasure.
		return new Gson().fromJson(json, new TypeToken<List<FeaturesVo>>() {
		}.getType());
	}
}
