/*
 * Stand-in for the Hyphenate IM SDK's EMGroupManager (not served by any registry). The in-memory
 * IM has no group server: its groups and their members are seeded from /im_groups.json on the
 * class path (stubs/data/im_groups.json), and the logged-in user belongs to the groups that list him.
 */
package com.hyphenate.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.exceptions.HyphenateException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private static class Group {
        String groupId;
        String groupName;
        List<String> members = new ArrayList<String>();
    }

    private final EMClient client;
    private List<Group> groups;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Everything is kept in memory; nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        List<EMGroup> joined = new ArrayList<EMGroup>();
        String user = client.getCurrentUser();
        for (Group group : groups()) {
            if (user != null && group.members.contains(user)) {
                joined.add(new EMGroup(group.groupId, group.groupName));
            }
        }
        return joined;
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
        }
        return getAllGroups();
    }

    private synchronized List<Group> groups() {
        if (groups == null) {
            groups = new ArrayList<Group>();
            InputStream in = EMGroupManager.class.getResourceAsStream("/im_groups.json");
            if (in != null) {
                List<Group> seeded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<List<Group>>() {
                        }.getType());
                groups.addAll(seeded);
            }
        }
        return groups;
    }
}
