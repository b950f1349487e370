/*
 * Stand-in for the Hyphenate IM SDK's EMChatManager (not served by any registry): the in-memory
 * messages of every user of this process, one conversation per peer. A sent message succeeds at
 * once, is kept in the sender's conversation with the recipient and, as unread, in the recipient's
 * conversation with the sender; when the recipient is the logged-in user, the message listeners
 * get it on the main thread (command messages through onCmdMessageReceived, not kept).
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    /** owner user name -> (peer user name -> conversation) */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    synchronized void reset() {
        store.clear();
        listeners.clear();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Everything is kept in memory; nothing to load. */
    public void loadAllConversations() {
    }

    public void sendMessage(EMMessage message) {
        String current = client.getCurrentUser();
        if (current == null || message.getTo() == null) {
            message.setStatus(EMMessage.Status.FAIL);
            EMCallBack callback = message.getMessageStatusCallback();
            if (callback != null) {
                callback.onError(EMClient.ERROR_USER_NOT_LOGIN, current == null ? "not logged in" : "no recipient");
            }
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(current);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        final EMMessage received = message.copyForRecipient();
        boolean command = message.getType() == EMMessage.Type.CMD;
        synchronized (this) {
            if (!command) {
                conversation(message.getFrom(), message.getTo()).append(message);
                conversation(received.getTo(), received.getFrom()).append(received);
            }
        }
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
        if (message.getTo().equals(current)) {
            final List<EMMessage> list = Collections.singletonList(received);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : listeners) {
                        if (received.getType() == EMMessage.Type.CMD) {
                            listener.onCmdMessageReceived(list);
                        } else {
                            listener.onMessageReceived(list);
                        }
                    }
                }
            });
        }
    }

    /** The logged-in user's conversation with this peer, or null. */
    public synchronized EMConversation getConversation(String peer) {
        Map<String, EMConversation> own = own();
        return own == null ? null : own.get(peer);
    }

    /** The logged-in user's conversations by peer. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> own = own();
        return own == null ? new LinkedHashMap<String, EMConversation>()
                : new LinkedHashMap<String, EMConversation>(own);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> own = own();
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public synchronized void markAllConversationsAsRead() {
        Map<String, EMConversation> own = own();
        if (own != null) {
            for (EMConversation conversation : own.values()) {
                conversation.markAllMessagesAsRead();
            }
        }
    }

    public synchronized boolean deleteConversation(String peer, boolean deleteMessages) {
        Map<String, EMConversation> own = own();
        return own != null && own.remove(peer) != null;
    }

    private Map<String, EMConversation> own() {
        String current = client.getCurrentUser();
        return current == null ? null : store.get(current);
    }

    private EMConversation conversation(String owner, String peer) {
        Map<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            store.put(owner, conversations);
        }
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }
}
