/*
 * Holds the fields of a shared user card in a chat: a boxed user id, a name, an avatar string, a
 * burn flag and a name string. Every setter returns this so the fields can be set in one chain.
 */
package com.selreno.hyt.wedate.bean.chatitem;

public class ShareCardBean {
    /**
     * A boxed Long, so the id can be null when unset; unboxing it to a long in that state would
     * throw a NullPointerException.
     */
    private Long userID;
    private String userName;
    private String userAvatar;
    private boolean isFire;
    private String fname;

    public Long getUserID() {
        return userID;
    }

    public ShareCardBean setUserID(Long userID) {
        this.userID = userID;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ShareCardBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public ShareCardBean setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        return this;
    }

    public boolean isFire() {
        return isFire;
    }

    /**
     * Unlike the audio, picture and location beans, this bean's flag accessors are named isFire
     * and setFire.
     */
    public ShareCardBean setFire(boolean fire) {
        isFire = fire;
        return this;
    }

    public String getFname() {
        return fname;
    }

    public ShareCardBean setFname(String fname) {
        this.fname = fname;
        return this;
    }
}
