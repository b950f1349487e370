/*
 * Turns a JSON array into a list of KuCunVo through Gson.
 */
package com.ixlevel.work.kc.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.kc.domain.KuCunVo;

import java.util.List;

/**
 * 客户库存（get_kucun）：[{"pid","productName","spec","unit","amount","remark","sbsj"}]
 */
public class KcStockParser extends JsonParser<List<KuCunVo>> {

	@Override
	public List<KuCunVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken subclass keeps the generic type List<KuCunVo>, which erasure
		// would otherwise lose, so Gson builds KuCunVo elements.
		return new Gson().fromJson(json, new TypeToken<List<KuCunVo>>() {
		}.getType());
	}
}
