/*
 * Parses a JSON array into a List of KqBbVo with Gson; parseJson forwards to parse.
 */
package com.ixlevel.work.subordinate_task.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.subordinate_task.domain.KqBbVo;

import java.util.List;

public class KqBbListParser extends JsonParser {

    @Override
    public Object parseJson(String json) throws Exception {
        return parse(json);
    }

    public List<KqBbVo> parse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the KqBbVo element type at run time, so Gson
        // builds KqBbVo items rather than generic maps.
        List<KqBbVo> vos = gson.fromJson(json, new TypeToken<List<KqBbVo>>() {
        }.getType());
        return vos;
    }
}
