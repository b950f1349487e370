/*
 * Parses the fixed-flow list (SendGdlc.aspx) into GuDingLiuChengVo items with Gson; the reply is a
 * JSON array, and "nodata" never reaches here because the request callback handles it first.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;

import java.util.List;

public class JsonResponseParser extends JsonParser<List<GuDingLiuChengVo>> {

    @Override
    public List<GuDingLiuChengVo> parseJson(String json) throws Exception {
        return new Gson().fromJson(json, new TypeToken<List<GuDingLiuChengVo>>() {
        }.getType());
    }
}
