/*
 * Pairs a stored DBFriend with a boolean switch, and implements ItemData by choosing a display
 * string from the friend.
 */
package com.selreno.hyt.wedate.bean;

import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;

import com.selreno.hyt.wedate.dao.DBFriend;
import com.selreno.hyt.wedate.tools.ItemData;

public final class ContactBlackBean implements ItemData {
      private DBFriend user;
      private boolean Switch;

    public final DBFriend getUser() {
        return this.user;
    }

    public final void setUser(DBFriend user) {
        this.user = user;
    }

    public final boolean getSwitch() {
        return this.Switch;
    }

    public final void setSwitch(boolean value) {
        this.Switch = value;
    }

    @Override
    public String chinese() {
        String name;
        DBFriend friend = this.user;
        if (friend == null) {
            Intrinsics.throwNpe();
        }

        String avatar = friend.getAvatar();
        // falls back to getName() when getAvatar() is empty
        if (TextUtils.isEmpty((CharSequence) (avatar == null ? "" : avatar))) {
            friend = this.user;
            if (friend == null) {
                Intrinsics.throwNpe();
            }

            name = friend.getName();
        } else {
            friend = this.user;
            if (friend == null) {
                Intrinsics.throwNpe();
            }

            name = friend.getAvatar();
        }

        Intrinsics.checkExpressionValueIsNotNull(name, "name");
        return name;
    }
}
