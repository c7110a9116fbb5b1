/*
 * Holds a DBUser together with presence details: an online flag, a free-text state and a network
 * type. Only the user comes through the constructor, so state starts empty and network starts at
 * M4G until a setter changes them.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.network.NetworkType;
import com.selreno.hyt.wedate.dao.DBUser;

public final class ContactFriendData {
    private boolean online;
    public final boolean getOnline() { return online; }
    public final void setOnline(boolean online) { this.online = online; }

    private DBUser user;
    public final DBUser getUser() { return this.user; }
    public final void setUser(DBUser user) { this.user = user; }

    public ContactFriendData(DBUser user){
        this.user = user;
    }
    private String state = "";
    public final String getState() { return this.state; }
    public final void setState(String state) {
        this.state = state; }

    /**
     * Starts at M4G, so a caller that never calls setNetwork reads M4G rather than null.
     */
    private NetworkType network = NetworkType.M4G;
    public final NetworkType getNetwork() { return this.network; }
    public final void setNetwork(NetworkType network) {
        this.network = network; }
}
