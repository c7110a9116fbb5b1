/*
 * Listener with fifteen events covering messages, the chat list, file uploads, send failures and
 * group notices. Most of them pass a long id together with the MessageContent involved. None has a
 * default body, so implementers must provide every method, and adding a method here breaks each
 * implementing class until it is updated.
 */
package com.selreno.hyt.wedate.callback;

import com.selreno.hyt.wedate.bean.ChatListBean;
import com.selreno.hyt.wedate.bean.MessageContent;

public interface ChatMessageCallback {
    void onMessageAdded(long id, MessageContent content);

    void onMessageSentTo(long id, String state, MessageContent content);

    void onMessageRemoved(long id, long index, MessageContent content);

    void onMessageRevoked(long id, MessageContent content);

    void onMessageRead(long id, MessageContent content);

    void onMessageDelivered(long id, MessageContent content);

    void onMessageCountdown(long id, MessageContent content);

    void onMessageExpired(long id, MessageContent content);

    void onChatListUpdated(long id, ChatListBean content);

    void onMessageStatus(long id, int status, String msg);

    void onMessageReceived(long id, long index, MessageContent content);

    void onMessageReceivedWithFlag(long id, long index, MessageContent content, boolean flag);

    void onFileUploaded(String first, String second, String third, long fourth);

    void onSendFailed(int id, long send, String fail);

    void onGroupNotice(long id, int mid, int gid, String notice);
}
