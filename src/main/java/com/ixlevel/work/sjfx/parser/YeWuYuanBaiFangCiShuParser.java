/*
 * Turns one JSON page of the salesperson visit-count ranking into its page object with Gson.
 */
package com.ixlevel.work.sjfx.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sjfx.domain.YeWuYuanBaiFangCiShuServerDataVo;

/**
 * 业务员拜访次数：{"hasNext":false,"data":[{"userName","visitAmount"}]}
 */
public class YeWuYuanBaiFangCiShuParser extends JsonParser<YeWuYuanBaiFangCiShuServerDataVo> {

	@Override
	public YeWuYuanBaiFangCiShuServerDataVo parseJson(String json) throws Exception {
		// Keys missing from the JSON leave the matching fields null or false instead of raising an
		// error.
		return new Gson().fromJson(json, new TypeToken<YeWuYuanBaiFangCiShuServerDataVo>() {
		}.getType());
	}
}
