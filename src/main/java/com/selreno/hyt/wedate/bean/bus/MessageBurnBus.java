/*
 * Wraps one ChatContent so it can be passed as a single event object; the content can be swapped
 * later with a chainable setter.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.bean.ChatContent;

/**
 * 消息阅后即焚事件传递
 */

public class MessageBurnBus {
    private ChatContent content;

    public MessageBurnBus(ChatContent content) {
        this.content = content;
    }

    public ChatContent getContent() {
        return content;
    }

    public MessageBurnBus setContent(ChatContent content) {
        this.content = content;
        return this;
    }
}
