/*
 * Turns a visit-record query reply into KhbfServierData and also stores the raw JSON on it.
 * parseJson simply delegates to parse.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.KhbfServierData;

/**
 * 拜访记录查询解析：{"hasNext":..,"data":[..]}，原文放在 result 中以便缓存到本地
 */
public class KhbfParser extends JsonParser<KhbfServierData> {

	public KhbfServierData parse(String json) throws Exception {
		// Gson yields null for empty input, so the raw text is attached only when an object was
		// actually built.
		KhbfServierData data = new Gson().fromJson(json, KhbfServierData.class);
		if (data != null) {
			data.setResult(json);
		}
		return data;
	}

	@Override
	public KhbfServierData parseJson(String json) throws Exception {
		return parse(json);
	}
}
