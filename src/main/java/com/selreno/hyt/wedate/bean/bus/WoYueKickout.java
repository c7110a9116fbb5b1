/*
 * Wraps one DBUser so it can be passed as a single event object.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

public class WoYueKickout {
    private DBUser user;

    public WoYueKickout(DBUser user) {
        this.user = user;
    }

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }
}
