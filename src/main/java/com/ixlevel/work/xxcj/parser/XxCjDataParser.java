/*
 * Maps one JSON page onto XxCjServierData by field names; if Gson throws on malformed JSON,
 * parseJson passes the exception on.
 */
package com.ixlevel.work.xxcj.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.xxcj.domain.XxCjServierData;

/**
 * 解析信息采集记录列表的一页
 */
public class XxCjDataParser extends JsonParser<XxCjServierData> {

	@Override
	public XxCjServierData parseJson(String json) throws Exception {
		return new Gson().fromJson(json, XxCjServierData.class);
	}
}
