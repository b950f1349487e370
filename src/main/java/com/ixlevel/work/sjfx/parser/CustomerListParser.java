/*
 * Turns a department's customer-record list, a JSON array, into a list of spinner items with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.KhdaBMyxSpinnerVo;

import java.util.List;

/**
 * 部门的客户档案（get_xs_bm_khda）：[{"khdaid","khmc"}]
 */
public class CustomerListParser extends JsonParser<List<KhdaBMyxSpinnerVo>> {

	@Override
	public List<KhdaBMyxSpinnerVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken subclass keeps the element type, so Gson builds
		// KhdaBMyxSpinnerVo objects rather than maps.
		return new Gson().fromJson(json, new TypeToken<List<KhdaBMyxSpinnerVo>>() {
		}.getType());
	}
}
