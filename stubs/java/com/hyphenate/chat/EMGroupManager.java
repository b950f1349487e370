/*
 * Stand-in for the Hyphenate IM SDK's EMGroupManager (not served by any registry). The in-memory
 * IM has no group server: the logged-in user belongs to no groups.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Everything is kept in memory; nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>();
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
        }
        return getAllGroups();
    }
}
