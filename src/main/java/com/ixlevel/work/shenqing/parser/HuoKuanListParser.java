/*
 * Parses one page of the user's goods-payment applications (GetMyDataList) into a
 * HuoKuanServerDataVo.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.HuoKuanServerDataVo;

public class HuoKuanListParser extends JsonParser<HuoKuanServerDataVo> {

    @Override
    public HuoKuanServerDataVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, HuoKuanServerDataVo.class);
    }
}
