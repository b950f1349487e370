/*
 * Parses a JSON array into a list of DaJianCuXiaoPinVo with Gson. The anonymous TypeToken keeps
 * the element type at runtime, and malformed JSON throws to the caller.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;

import java.util.List;

/**
 * 大件促销品列表：[{"cxpid":..,"name":..,"unit":..}]
 */
public class DaJianCuXiaoPinParser extends JsonParser<List<DaJianCuXiaoPinVo>> {

	@Override
	public List<DaJianCuXiaoPinVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<DaJianCuXiaoPinVo>>() {
		}.getType());
	}
}
