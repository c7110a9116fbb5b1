/*
 * Carries a list of users in a group as a bus object; setUsers copies the incoming list into its
 * own, so later changes to the caller's list do not reach it.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.ArrayList;

/**
 * 群成员
 */

public class GroupMembers {
    private ArrayList<DBUser> users;

    public ArrayList<DBUser> getUsers() {
        return users;
    }

    public GroupMembers setUsers(ArrayList<DBUser> users) {
        if (users == null) return this;
        if (this.users == null) {
            this.users = new ArrayList<>(users);
        } else {
            // The copy is taken before clear so that passing this object's own list back in, as
            // from getUsers, does not empty it first and leave it empty.
            ArrayList<DBUser> copy = new ArrayList<>(users);
            this.users.clear();
            this.users.addAll(copy);
        }
        return this;
    }
}
