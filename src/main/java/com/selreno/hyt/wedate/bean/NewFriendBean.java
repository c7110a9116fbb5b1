/*
 * Wraps one ChatSession and exposes its name through the ItemData method chinese.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.ChatSession;
import com.selreno.hyt.wedate.tools.ItemData;

public final class NewFriendBean implements ItemData {

    private ChatSession user;

    public final ChatSession getUser() {
        return this.user;
    }

    public final void setUser(ChatSession chatSession) {
        this.user = chatSession;
    }

    /**
     * Throws a null-pointer exception when no user is set, and the runtime check throws if the
     * session's name is null, so a normal return is always a non-null name.
     */
    @Override
    public String chinese() {
        ChatSession chatSession = this.user;
        if (chatSession == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        String name = chatSession.getName();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(name, "user!!.name");
        return name;
    }
}
