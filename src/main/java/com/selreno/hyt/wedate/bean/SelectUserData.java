/*
 * Wraps one DBUser with isSelect and isMultiple flags, both false after construction. The user is
 * stored without a null check and can be swapped with setUser, which leaves the flags unchanged.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.DBUser;

public final class SelectUserData {

    private DBUser user;
    private boolean isSelect;
    private boolean isMultiple;

    public final DBUser getUser() {
        return this.user;
    }

    public final void setUser(DBUser user) {
        this.user = user;
    }

    public final boolean isMultiple() {
        return this.isMultiple;
    }

    public final void setMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    public final boolean isSelect() {
        return this.isSelect;
    }

    public final void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public SelectUserData(DBUser user) {
        this.user = user;
    }
}
