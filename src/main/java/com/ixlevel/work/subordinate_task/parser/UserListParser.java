/*
 * Parses a JSON array into a List of chat User objects with Gson; parseJson forwards to parse, and
 * the TypeToken carries the User element type so the items are not left as generic maps.
 */
package com.ixlevel.work.subordinate_task.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.chat.domain.User;

import java.util.List;

public class UserListParser extends JsonParser {

    @Override
    public Object parseJson(String json) throws Exception {
        return parse(json);
    }

    public List<User> parse(String json) throws Exception {
        Gson gson = new Gson();
        List<User> vos = gson.fromJson(json, new TypeToken<List<User>>() {
        }.getType());
        return vos;
    }

}
