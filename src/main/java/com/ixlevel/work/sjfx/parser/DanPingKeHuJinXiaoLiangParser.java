/*
 * Turns one JSON page of a product's per-customer stock and sales into its page object with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.DataAnalysisDpKhJxhlServerDataVo;

/**
 * 单品客户进销量：{"hasNext":false,"data":[{"cusName","stocks","sales"}]}
 */
public class DanPingKeHuJinXiaoLiangParser extends JsonParser<DataAnalysisDpKhJxhlServerDataVo> {

	@Override
	public DataAnalysisDpKhJxhlServerDataVo parseJson(String json) throws Exception {
		// Gson fills the nested customer rows too; a JSON syntax error is thrown out of parseJson
		// to the caller.
		return new Gson().fromJson(json, new TypeToken<DataAnalysisDpKhJxhlServerDataVo>() {
		}.getType());
	}
}
