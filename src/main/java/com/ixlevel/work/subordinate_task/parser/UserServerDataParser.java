/*
 * Parses one JSON object into a UserServerDataVo with Gson; parseJson forwards to parse so the
 * parser can be used through the JsonParser base type.
 */
package com.ixlevel.work.subordinate_task.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.subordinate_task.domain.UserServerDataVo;

public class UserServerDataParser extends JsonParser {

    @Override
    public Object parseJson(String json) throws Exception {
        return parse(json);
    }

    public UserServerDataVo parse(String json) throws Exception {
        Gson gson = new Gson();
        UserServerDataVo vo = gson.fromJson(json, new TypeToken<UserServerDataVo>() {
        }.getType());
        return vo;
    }
}
