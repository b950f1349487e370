/*
 * Parses the detail of one goods-payment application (GetSingleDetail) into a HuoKuanItemShowVo.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.HuoKuanItemShowVo;

public class HuoKuanDetailRequest extends JsonParser<HuoKuanItemShowVo> {

    @Override
    public HuoKuanItemShowVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, HuoKuanItemShowVo.class);
    }
}
