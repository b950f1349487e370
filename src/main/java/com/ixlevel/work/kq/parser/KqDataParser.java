/*
 * Maps the rule JSON straight onto KqData with Gson, so field names must match the JSON keys
 * exactly.
 */
package com.ixlevel.work.kq.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.kq.domain.KqData;

/**
 * 考勤规则解析类
 */
public class KqDataParser extends JsonParser<KqData> {

    @Override
    public KqData parseJson(String json) throws Exception {
        return new Gson().fromJson(json, KqData.class);
    }
}
