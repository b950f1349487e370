/*
 * Parses the visit section switches with Gson. parseJson also writes the raw text to the local
 * cache whenever it yields an object, while parse only converts.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenjiuBfmx;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;

/**
 * 拜访项目配置解析：服务器返回一个 JSON 对象。联网取得的配置同时保存下来，离线拜访时使用。
 */
public class FenjiuBfmxParser extends JsonParser<FenjiuBfmx> {

	private static FenjiuBfmxParser instance;

	/**
	 * Synchronized lazy creation keeps one shared instance.
	 */
	public static synchronized FenjiuBfmxParser getInstance() {
		if (instance == null) {
			instance = new FenjiuBfmxParser();
		}
		return instance;
	}

	public FenjiuBfmx parse(String json) throws Exception {
		return new Gson().fromJson(json, FenjiuBfmx.class);
	}

	@Override
	public FenjiuBfmx parseJson(String json) throws Exception {
		FenjiuBfmx bfmx = parse(json);
		// Gson returns null for empty text, so an empty reply leaves the cache untouched.
		if (bfmx != null) {
			KhbfConfigUtils.saveBfmxCache(BaseApplication.getInstance(), json);
		}
		return bfmx;
	}
}
