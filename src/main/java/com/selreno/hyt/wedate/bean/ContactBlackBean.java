package com.selreno.hyt.wedate.bean;

import a.b_2;
import a.d.b.f;

import android.text.TextUtils;

import com.selreno.hyt.wedate.dao.DBFriend;
import com.selreno.hyt.wedate.tools.ItemData;

@b_2
public final class ContactBlackBean implements ItemData {
      private DBFriend user;
      /**
       * Starts false and changes only through setSwitch.
       */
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
            f.a();
        }

        String avatar = friend.getAvatar();
        // falls back to getName() when getAvatar() is empty
        if (TextUtils.isEmpty((CharSequence) (avatar == null ? "" : avatar))) {
            friend = this.user;
            if (friend == null) {
                f.a();
            }

            name = friend.getName();
        } else {
            friend = this.user;
            if (friend == null) {
                f.a();
            }

            name = friend.getAvatar();
        }

        f.a(name, "name");
        return name;
    }
}
