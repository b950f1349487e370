/*
 * Turns one JSON page of the customer manufacturer-investment ranking into its page object with
 * Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.KehuChangJiaTouRuJineServerDataVo;

/**
 * 客户厂家投入金额：{"hasNext":false,"data":[{"cusName","amount"}]}
 */
public class ChangJiaTouRuJineParser extends JsonParser<KehuChangJiaTouRuJineServerDataVo> {

	@Override
	public KehuChangJiaTouRuJineServerDataVo parseJson(String json) throws Exception {
		// Gson builds the whole page, nested rows included; malformed JSON throws a Gson exception
		// out of parseJson.
		return new Gson().fromJson(json, new TypeToken<KehuChangJiaTouRuJineServerDataVo>() {
		}.getType());
	}
}
