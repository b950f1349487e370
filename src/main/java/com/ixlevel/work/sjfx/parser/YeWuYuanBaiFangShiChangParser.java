/*
 * Turns one JSON page of the salesperson visit-duration ranking into its page object with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangShiChangServerDataVo;

/**
 * 业务员拜访时长：{"hasNext":false,"data":[{"userName","visitDur"}]}，visitDur 为秒数
 */
public class YeWuYuanBaiFangShiChangParser extends JsonParser<YeWuYuanBaiFangShiChangServerDataVo> {

	@Override
	public YeWuYuanBaiFangShiChangServerDataVo parseJson(String json) throws Exception {
		// Gson fills the nested rows as well; durations stay strings, so no number parsing can
		// fail here.
		return new Gson().fromJson(json, new TypeToken<YeWuYuanBaiFangShiChangServerDataVo>() {
		}.getType());
	}
}
