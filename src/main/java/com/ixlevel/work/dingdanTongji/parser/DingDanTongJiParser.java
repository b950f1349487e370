/*
 * Turns the ranking response, a JSON array of objects with name and moneys, into a list of
 * DingDanTongJiVo using Gson. Parse errors propagate to the caller.
 */
package com.ixlevel.work.dingdanTongji.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.dingdanTongji.domain.DingDanTongJiVo;

import java.util.List;

/**
 * 订单金额排名：[{"name","moneys"}]，金额大的在前
 */
public class DingDanTongJiParser extends JsonParser<List<DingDanTongJiVo>> {

	@Override
	public List<DingDanTongJiVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<DingDanTongJiVo>>() {
		}.getType());
	}
}
