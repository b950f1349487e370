/*
 * Parses one page of the expense approval list ({hasNext, data}).
 */
package com.ixlevel.work.shenpi.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.domain.ShenPiFeiYongServerDataVo;

public class FeiYongResponseParser extends JsonParser<ShenPiFeiYongServerDataVo> {

	@Override
	public ShenPiFeiYongServerDataVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, ShenPiFeiYongServerDataVo.class);
	}
}
