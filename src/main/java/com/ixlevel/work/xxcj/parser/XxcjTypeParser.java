/*
 * Parses the type list; parse can be called without handling the checked exception that parseJson
 * declares, and parseJson just delegates to it.
 */
package com.ixlevel.work.xxcj.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.xxcj.domain.XxcjType;

import java.util.List;

/**
 * 信息采集类型列表：[{"id":..,"name":..}]
 */
public class XxcjTypeParser extends JsonParser<List<XxcjType>> {

	public List<XxcjType> parse(String json) {
		// The anonymous TypeToken subclass keeps the element type, so Gson builds XxcjType objects
		// rather than maps; JSON null gives null.
		return new Gson().fromJson(json, new TypeToken<List<XxcjType>>() {
		}.getType());
	}

	@Override
	public List<XxcjType> parseJson(String json) throws Exception {
		return parse(json);
	}
}
