/*
 * Turns the text of one visit-record page into FenJiuKhbfJlServerDataVo with a fresh Gson.
 * Malformed JSON makes Gson throw, and parseJson passes that on.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenJiuKhbfJlServerDataVo;

/**
 * 本人拜访记录一页的解析：{"hasNext":..,"data":[..]}
 */
public class BfjlRequest extends JsonParser<FenJiuKhbfJlServerDataVo> {

	@Override
	public FenJiuKhbfJlServerDataVo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, FenJiuKhbfJlServerDataVo.class);
	}
}
