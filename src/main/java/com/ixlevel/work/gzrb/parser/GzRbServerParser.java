/*
 * Deserializes a submitted-report JSON response into GzRbServierData with Gson, then keeps the raw
 * JSON text on the object through setResult; parse only delegates to parseData.
 */
package com.ixlevel.work.gzrb.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.BaseParser;
import com.ixlevel.work.gzrb.domain.GzRbServierData;

/**
 * 工作日报已提交日报解析类
 */
public class GzRbServerParser extends BaseParser {
	@Override
	public Object parse(String jsonString) throws Exception{
		return parseData(jsonString);
	}
	
	public GzRbServierData parseData(String jsonString) throws Exception{
		GzRbServierData data = new Gson().fromJson(jsonString, new TypeToken<GzRbServierData>(){}.getType());
		// Gson returns null for empty input, so the raw text is attached only when an object was
		// actually built.
		if (data != null) {
			data.setResult(jsonString);
		}
		return data;
	}
}
