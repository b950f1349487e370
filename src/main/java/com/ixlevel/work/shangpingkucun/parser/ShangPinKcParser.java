/*
 * Parses the stock JSON array into ShangPinKcVo objects with Gson. Because the record has no
 * setters, Gson fills its private fields directly.
 */
package com.ixlevel.work.shangpingkucun.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shangpingkucun.domain.ShangPinKcVo;

import java.util.List;

/**
 * 商品库存（get_spkc）：[{"pid","productName","description","unit","nbspkc","scspkc","ddspsl","ce"}]
 */
public class ShangPinKcParser extends JsonParser<List<ShangPinKcVo>> {

	@Override
	public List<ShangPinKcVo> parseJson(String json) throws Exception {
		// The TypeToken subclass keeps the list's element type, which erasure would otherwise
		// lose.
		return new Gson().fromJson(json, new TypeToken<List<ShangPinKcVo>>() {
		}.getType());
	}
}
