/*
 * Bundles a set of users with a flag in one callback object; both can be replaced through
 * chainable setters that return this.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.HashSet;

public class RemoveMemberCb {
    private HashSet<DBUser> set;
    private boolean isDisbanded;

    public RemoveMemberCb(HashSet<DBUser> set, boolean isDisbanded) {
        // The set is kept as passed and not copied, so changes the caller makes to it later show
        // through getSet.
        this.set = set;
        this.isDisbanded = isDisbanded;
    }

    public boolean isDisbanded() {
        return isDisbanded;
    }

    public RemoveMemberCb setDisbanded(boolean disbanded) {
        isDisbanded = disbanded;
        return this;
    }

    public HashSet<DBUser> getSet() {
        return set;
    }

    public RemoveMemberCb setSet(HashSet<DBUser> set) {
        this.set = set;
        return this;
    }
}
