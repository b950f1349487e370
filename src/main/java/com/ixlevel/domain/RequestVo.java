/*
 * Bundles what one HTTP call needs: a full URL made from a fixed server prefix plus a method
 * string, the loopj request parameters, and the parser for the reply.
 */
package com.ixlevel.domain;

import com.ixlevel.parser.JsonParser;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

public class RequestVo implements Serializable {
	
	private static final long serialVersionUID = 4193575675345151710L;
	
	public JsonParser<?> jsonParser;
	public RequestParams params;
	public String url;

	public RequestVo(String method, RequestParams params, JsonParser<?> jsonParser) {
		super();
		this.jsonParser = jsonParser;
		this.params = params;
		// The method is appended with no separator, so it must bring its own leading slash, and a
		// null method gives a URL ending in null.
		this.url = "http://www.oa-server.example/oa" + method;
		
	}
}
