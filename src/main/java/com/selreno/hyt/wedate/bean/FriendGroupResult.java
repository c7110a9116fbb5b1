package com.selreno.hyt.wedate.bean;

/**
 * The friend-group data stored on a friend: g is the group mark, n the note.
 */
public class FriendGroupResult {
    private String g;
    private String n;

    public String getG() {
        return g;
    }

    public String getN() {
        return n;
    }
}
