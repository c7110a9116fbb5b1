/*
 * Listener that receives a success flag, a long id and a ChatListBean in one call.
 */
package com.selreno.hyt.wedate.callback;


import com.selreno.hyt.wedate.bean.ChatListBean;

public interface ChatListLoadCallback {
    void onChatListLoaded(boolean success, long id, ChatListBean content);
}
