/*
 * Parses a JSON array of customers into FenJiuKhdaVo items with Gson. A shared parser comes from
 * the lazily created getInstance, and a separate one from create.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.List;

/**
 * 客户档案列表（SendKhda_v3）：客户对象的 JSON 数组
 */
public class KhdaParser extends JsonParser<List<FenJiuKhdaVo>> {

	private static KhdaParser instance;

	/**
	 * Synchronized so that concurrent first calls cannot create two shared instances.
	 */
	public static synchronized KhdaParser getInstance() {
		if (instance == null) {
			instance = new KhdaParser();
		}
		return instance;
	}

	public static KhdaParser create() {
		return new KhdaParser();
	}

	@Override
	public List<FenJiuKhdaVo> parseJson(String json) throws Exception {
		return new Gson().fromJson(json, new TypeToken<List<FenJiuKhdaVo>>() {
		}.getType());
	}
}
