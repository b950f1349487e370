/*
 * Parses one page of the user's expense applications (GetMyDataList) into a
 * FeiYongListServerDataVo.
 */
package com.ixlevel.work.shenqing.api;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.FeiYongListServerDataVo;

public class FeiYongApi extends JsonParser<FeiYongListServerDataVo> {

    @Override
    public FeiYongListServerDataVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, FeiYongListServerDataVo.class);
    }
}
