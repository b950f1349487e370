/*
 * Parses one page of the price approval list ({hasNext, data}).
 */
package com.ixlevel.work.shenpi.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.domain.JiaGeShenPiListServerInfo;

public class JiaGeShenPiListParser extends JsonParser<JiaGeShenPiListServerInfo> {

	@Override
	public JiaGeShenPiListServerInfo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, JiaGeShenPiListServerInfo.class);
	}
}
