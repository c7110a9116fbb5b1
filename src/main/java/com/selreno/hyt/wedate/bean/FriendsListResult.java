/*
 * Bundles an int type, a DBUser and an ArrayList of ExpandGroupBean groups into one result object.
 * All three are set by the constructor and exposed through getters and setters. The list is stored
 * by reference, so changes made through getGroups are seen by every holder of this object.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.ArrayList;

public final class FriendsListResult {
    private int type;
    public final int getType() { return this.type; }
    public final void setType(int type) { this.type = type; }

    private DBUser user;
    public final DBUser getUser() { return this.user; }
    public final void setUser(DBUser user) { this.user = user; }

    private ArrayList<ExpandGroupBean> groups;
    public final ArrayList<ExpandGroupBean> getGroups() { return this.groups; }
    public final void setGroups(ArrayList<ExpandGroupBean> groups) { this.groups = groups; }

    public FriendsListResult(int type, DBUser user,
                             ArrayList<ExpandGroupBean> groups) {
        this.type = type;
        this.user = user;
        this.groups = groups;
    }
}
