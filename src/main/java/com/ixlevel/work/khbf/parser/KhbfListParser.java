/*
 * Deserializes one page of a customer's visit records directly into FenjiuKhbfFindServierData with
 * a new Gson instance, and keeps none of the raw text.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenjiuKhbfFindServierData;

/**
 * 单个客户拜访记录一页的解析：{"hasNext":..,"data":[..]}
 */
public class KhbfListParser extends JsonParser<FenjiuKhbfFindServierData> {

	@Override
	public FenjiuKhbfFindServierData parseJson(String json) throws Exception {
		return new Gson().fromJson(json, FenjiuKhbfFindServierData.class);
	}
}
