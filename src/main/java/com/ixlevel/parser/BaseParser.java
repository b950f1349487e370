/*
 * Lets subclasses implement parse(String) and still serve as JsonParser by forwarding parseJson
 * directly to parse.
 */
package com.ixlevel.parser;

/**
 * 以 parse 为解析方法的解析器
 */
public abstract class BaseParser extends JsonParser<Object> {

	public abstract Object parse(String jsonString) throws Exception;

	@Override
	public Object parseJson(String json) throws Exception {
		return parse(json);
	}
}
