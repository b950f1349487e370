/*
 * Builds a KqDateVo from a JSON string with a new Gson on each call; Gson's parse exceptions
 * propagate to the caller.
 */
package com.ixlevel.parser;

import com.google.gson.Gson;
import com.ixlevel.domain.KqDateVo;

/**
 * 考勤时间解析
 */
public class KqSjParser extends JsonParser<KqDateVo> {

	@Override
	public KqDateVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, KqDateVo.class);
	}
}
