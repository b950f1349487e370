/*
 * Parses one JSON object into a KqBbItemVo with Gson; parseJson just forwards to parse, so code
 * holding the JsonParser type gets the same result.
 */
package com.ixlevel.work.subordinate_task.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.subordinate_task.domain.KqBbItemVo;

public class KqBbItemParser extends JsonParser {

    @Override
    public Object parseJson(String json) throws Exception {
        return parse(json);
    }

    public KqBbItemVo parse(String json) throws Exception {
        Gson gson = new Gson();
        KqBbItemVo vo = gson.fromJson(json, new TypeToken<KqBbItemVo>() {
        }.getType());
        return vo;
    }
}
