/*
 * Parses one customer object into FenJiuKhdaVo with Gson. Callers can share a lazily created
 * parser through getInstance or take a fresh one from create.
 */
package com.ixlevel.work.khda.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

/**
 * 单个客户档案（SendOneKhda）：一个客户对象
 */
public class FenJiuKhdaParser extends JsonParser<FenJiuKhdaVo> {

	private static FenJiuKhdaParser instance;

	/**
	 * Synchronized so that concurrent first calls create only one shared instance.
	 */
	public static synchronized FenJiuKhdaParser getInstance() {
		if (instance == null) {
			instance = new FenJiuKhdaParser();
		}
		return instance;
	}

	public static FenJiuKhdaParser create() {
		return new FenJiuKhdaParser();
	}

	@Override
	public FenJiuKhdaVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, FenJiuKhdaVo.class);
	}
}
