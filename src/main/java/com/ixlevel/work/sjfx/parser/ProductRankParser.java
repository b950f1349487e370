/*
 * Turns one JSON page of the product stock and sales ranking into its page object with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.DataAnalysisProductServerDataVo;

/**
 * 商品进销货量排名：{"hasNext":false,"data":[{"pid","productName","description","spec","unit","stocks","sales"}]}
 */
public class ProductRankParser extends JsonParser<DataAnalysisProductServerDataVo> {

	@Override
	public DataAnalysisProductServerDataVo parseJson(String json) throws Exception {
		// Gson matches JSON keys to field names, so a key that differs leaves that field null
		// instead of failing.
		return new Gson().fromJson(json, new TypeToken<DataAnalysisProductServerDataVo>() {
		}.getType());
	}
}
