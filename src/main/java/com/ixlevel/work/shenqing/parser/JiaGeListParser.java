/*
 * Parses one page of the user's price applications (GetMyDataList) into a
 * JiaGeListServerDataInfoVo.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;

public class JiaGeListParser extends JsonParser<JiaGeListServerDataInfoVo> {

    @Override
    public JiaGeListServerDataInfoVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, JiaGeListServerDataInfoVo.class);
    }
}
