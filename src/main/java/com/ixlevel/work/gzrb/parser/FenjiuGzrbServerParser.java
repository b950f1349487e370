/*
 * Turns a JSON response string into a FenjiuGzrbServerData object with Gson; parse simply
 * delegates to parseData, and any Gson exception propagates to the caller.
 */
package com.ixlevel.work.gzrb.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.BaseParser;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbServerData;

public class FenjiuGzrbServerParser extends BaseParser {
	@Override
	public Object parse(String jsonString) throws Exception {
		return parseData(jsonString);
	}
	
	public FenjiuGzrbServerData parseData(String jsonString) throws Exception {
		FenjiuGzrbServerData result = new Gson().fromJson(jsonString, new TypeToken<FenjiuGzrbServerData>(){}.getType());
		return result;
	}
}
