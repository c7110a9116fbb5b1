package com.selreno.hyt.wedate.callback;

import a.b_2;

import com.selreno.hyt.wedate.bean.ChatListBean;

@b_2
public interface ChatListLoadCallback {
    /**
     * Delivers the success flag and one chat list entry together, keyed by id.
     */
    void onChatListLoaded(boolean success, long id, ChatListBean content);
}
