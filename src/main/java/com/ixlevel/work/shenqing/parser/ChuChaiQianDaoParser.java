/*
 * Parses the check-ins of one business trip (cc_getPhoto), a JSON array, into ChuChaiQianDaoVo
 * items. Callers get an instance through create().
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.ChuChaiQianDaoVo;

import java.util.List;

public class ChuChaiQianDaoParser extends JsonParser<List<ChuChaiQianDaoVo>> {

    public static ChuChaiQianDaoParser create() {
        return new ChuChaiQianDaoParser();
    }

    @Override
    public List<ChuChaiQianDaoVo> parseJson(String json) throws Exception {
        return new Gson().fromJson(json, new TypeToken<List<ChuChaiQianDaoVo>>() {
        }.getType());
    }
}
