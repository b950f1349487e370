/*
 * Parses the detail of one expense application (GetSingleDetail) into a FeiYongItemShowVo.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.FeiYongItemShowVo;

public class FeiYongDetailParser extends JsonParser<FeiYongItemShowVo> {

    @Override
    public FeiYongItemShowVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, FeiYongItemShowVo.class);
    }
}
