/*
 * Parses one page of the business-trip approval list ({hasNext, data}); one shared instance.
 */
package com.ixlevel.work.shenpi.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.domain.ChuChaiListVo;

public class ChuChaiResponseParser extends JsonParser<ChuChaiListVo> {
	private static final ChuChaiResponseParser INSTANCE = new ChuChaiResponseParser();

	public static ChuChaiResponseParser getInstance() {
		return INSTANCE;
	}

	@Override
	public ChuChaiListVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, ChuChaiListVo.class);
	}
}
