/*
 * Turns a daily inventory history, a JSON array, into a list with Gson; parseJson and the public
 * parse return the same result.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.ProductKuCunFenXiVo;

import java.util.List;

/**
 * 单品库存、单店单品库存：[{"date","inventory"}]，最近的一天在前
 */
public class KuCunParser extends JsonParser<List<ProductKuCunFenXiVo>> {

	@Override
	public List<ProductKuCunFenXiVo> parseJson(String json) throws Exception {
		// Forwards to parse, so both entry points share one Gson call.
		return parse(json);
	}

	public List<ProductKuCunFenXiVo> parse(String json) throws Exception {
		// The TypeToken keeps the element type so each entry becomes a ProductKuCunFenXiVo, in the
		// array's order.
		return new Gson().fromJson(json, new TypeToken<List<ProductKuCunFenXiVo>>() {
		}.getType());
	}
}
