/*
 * Parses the JSON array of sales reports for one visit into a list of FenjiuBfjl_XlsbVo.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenjiuBfjl_XlsbVo;

import java.util.List;

/**
 * 一条拜访记录的销量上报解析：JSON 数组
 */
public class KhbfXlsbRequest extends JsonParser<List<FenjiuBfjl_XlsbVo>> {

	@Override
	public List<FenjiuBfjl_XlsbVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken keeps the element type, so Gson builds FenjiuBfjl_XlsbVo objects
		// instead of generic maps.
		return new Gson().fromJson(json, new TypeToken<List<FenjiuBfjl_XlsbVo>>() {
		}.getType());
	}
}
