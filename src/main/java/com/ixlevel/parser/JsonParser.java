package com.ixlevel.parser;

/**
 * 服务器返回的 JSON 字符串的解析器。子类实现 parseJson。
 *
 * @param <T> 解析结果的类型
 */
public abstract class JsonParser<T> {

	/**
	 * 解析服务器返回的 JSON
	 */
	public abstract T parseJson(String json) throws Exception;

	/**
	 * 请求回调中使用的解析入口
	 */
	public T parseJSON(String json) throws Exception {
		return parseJson(json);
	}
}
