/*
 * Parses one page of the user's leave or matter applications, a JSON array, into ShenQingVo
 * items.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.ShenQingVo;

import java.util.List;

public class ShenQingListParser extends JsonParser<List<ShenQingVo>> {

    @Override
    public List<ShenQingVo> parseJson(String json) throws Exception {
        return new Gson().fromJson(json, new TypeToken<List<ShenQingVo>>() {
        }.getType());
    }
}
