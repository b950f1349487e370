/*
 * Parses the approval progress of a business trip ({processState, stateInfo}).
 */
package com.ixlevel.work.shenpi.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.domain.ChuChaiProgressInfo;

public class ProgressParser extends JsonParser<ChuChaiProgressInfo> {
	public static ProgressParser create() {
		return new ProgressParser();
	}

	@Override
	public ChuChaiProgressInfo parseJson(String json) throws Exception {
		return new Gson().fromJson(json, ChuChaiProgressInfo.class);
	}
}
