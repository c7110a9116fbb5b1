/*
 * Carries a list of DBUser records, passed to the constructor or set later.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.dao.DBUser;

import java.util.ArrayList;

public class AddMembers {
    private ArrayList<DBUser> members;

    public AddMembers(ArrayList<DBUser> members) {
        this.members = members;
    }

    /**
     * Leaves members null, so getMembers returns null until setMembers is called.
     */
    public AddMembers() {
    }

    public ArrayList<DBUser> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<DBUser> members) {
        this.members = members;
    }
}
