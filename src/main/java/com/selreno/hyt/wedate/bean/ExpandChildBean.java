/*
 * Wraps one DBUser as a child item; ExpandGroupBean holds a list of these.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.DBUser;

public class ExpandChildBean {
    private DBUser user;
    public ExpandChildBean(DBUser user){
        this.user = user;
    }

    public DBUser getUser() {
        return user;
    }

    public void setUser(DBUser user) {
        this.user = user;
    }
}
