/*
 * Converts a JSON string to KqDateVo with a new Gson on each call; malformed JSON throws to the
 * caller.
 */
package com.ixlevel.parser;

import com.google.gson.Gson;
import com.ixlevel.domain.KqDateVo;

/**
 * 把服务器的考勤时间转换成 KqDateVo
 */
public class MyBeanParser extends JsonParser<KqDateVo> {

	@Override
	public KqDateVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, KqDateVo.class);
	}
}
