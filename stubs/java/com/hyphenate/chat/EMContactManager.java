/*
 * Stand-in for the Hyphenate IM SDK's EMContactManager (not served by any registry): the blacklist
 * of each user of the in-memory IM.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private final EMClient client;
    /** owner user name -> blocked user names */
    private final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    synchronized void reset() {
        blacklists.clear();
    }

    /** The logged-in user's blacklist (empty when nobody is logged in). */
    public synchronized List<String> getBlackListUsernames() {
        List<String> own = blacklists.get(client.getCurrentUser());
        return own == null ? new ArrayList<String>() : new ArrayList<String>(own);
    }

    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        List<String> own = ownList();
        if (!own.contains(username)) {
            own.add(username);
        }
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        ownList().remove(username);
    }

    private List<String> ownList() throws HyphenateException {
        String current = client.getCurrentUser();
        if (current == null) {
            throw new HyphenateException(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
        }
        List<String> own = blacklists.get(current);
        if (own == null) {
            own = new ArrayList<String>();
            blacklists.put(current, own);
        }
        return own;
    }
}
