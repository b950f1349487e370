/*
 * Parses one page of the goods-payment approval list ({hasNext, data}).
 */
package com.ixlevel.work.shenpi.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanServerDataVo;

public class ShenPiHuoKuanParser extends JsonParser<ShenPiHuoKuanServerDataVo> {

	@Override
	public ShenPiHuoKuanServerDataVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, ShenPiHuoKuanServerDataVo.class);
	}
}
