/*
 * parseJson delegates to parse, which lets Gson build the page and then attaches the unparsed JSON
 * text, so the exact response can be cached and parsed again later.
 */
package com.ixlevel.work.kq.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.kq.domain.KqRecordServiceData;

/**
 * 考勤记录解析类，解析结果保留服务器返回的原文
 */
public class KqRecordParser extends JsonParser<KqRecordServiceData> {

    @Override
    public KqRecordServiceData parseJson(String json) throws Exception {
        return parse(json);
    }

    public KqRecordServiceData parse(String json) throws Exception {
        KqRecordServiceData data = new Gson().fromJson(json, KqRecordServiceData.class);
        // Gson returns null for empty input, so the raw text is only attached to a real object.
        if (data != null) {
            data.setResult(json);
        }
        return data;
    }
}
