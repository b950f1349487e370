/*
 * Parses one page of the user's business-trip applications (cc_get) into a ChuChaiListVo.
 * Callers get an instance through create().
 */
package com.ixlevel.work.shenqing.api;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;

public class ChuChaiApi extends JsonParser<ChuChaiListVo> {

    public static ChuChaiApi create() {
        return new ChuChaiApi();
    }

    @Override
    public ChuChaiListVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, ChuChaiListVo.class);
    }
}
