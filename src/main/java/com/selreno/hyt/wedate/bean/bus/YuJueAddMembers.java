/*
 * Carries a list of users in one event object, stored as passed and not copied.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.ArrayList;

public class YuJueAddMembers {
    private ArrayList<DBUser> members;

    public YuJueAddMembers(ArrayList<DBUser> members) {
        this.members = members;
    }

    /**
     * Leaves members null until setMembers is called.
     */
    public YuJueAddMembers() {
    }

    public ArrayList<DBUser> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<DBUser> members) {
        this.members = members;
    }
}
