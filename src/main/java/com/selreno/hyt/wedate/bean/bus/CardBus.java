/*
 * Wraps one DBUser; the only constructor takes it, and setUser replaces it later.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

public class CardBus {
    private DBUser user;

    public CardBus(DBUser user) {
        this.user = user;
    }

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }
}
