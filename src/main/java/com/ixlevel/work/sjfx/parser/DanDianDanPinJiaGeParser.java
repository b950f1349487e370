/*
 * Turns a single-store, single-product price history, a JSON array of daily entries, into a list
 * with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.DanDianDanPinJiaGeVo;

import java.util.List;

/**
 * 单店单品价格：[{"date","price"}]，最近的一天在前
 */
public class DanDianDanPinJiaGeParser extends JsonParser<List<DanDianDanPinJiaGeVo>> {

	@Override
	public List<DanDianDanPinJiaGeVo> parseJson(String json) throws Exception {
		// Gson keeps the array order, so the list order is exactly the order the server sent.
		return new Gson().fromJson(json, new TypeToken<List<DanDianDanPinJiaGeVo>>() {
		}.getType());
	}
}
