/*
 * Parses the detail of one price application (GetSingleDetail) into a JiageShowInfo.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.JiageShowInfo;

public class JiaGeDetailParser extends JsonParser<JiageShowInfo> {

    @Override
    public JiageShowInfo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, JiageShowInfo.class);
    }
}
