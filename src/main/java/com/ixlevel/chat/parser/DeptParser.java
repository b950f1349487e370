/*
 * Parses a JSON array of department nodes into a DeptVo list with Gson.
 */
package com.ixlevel.chat.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.chat.domain.DeptVo;
import com.ixlevel.parser.JsonParser;

import java.util.List;

/**
 * 部门树解析：[{"id":1,"text":"总部","children":[...]}]
 */
public class DeptParser extends JsonParser<List<DeptVo>> {

	@Override
	public List<DeptVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken subclass keeps the List<DeptVo> generic type at runtime.
		// Malformed JSON throws, and OrgTreeCache catches that.
		return new Gson().fromJson(json, new TypeToken<List<DeptVo>>() {
		}.getType());
	}
}
