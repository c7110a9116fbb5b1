/*
 * Represents one friend entry: uid, avatar, nickname, online flag, free-text state, network type,
 * group name and a select flag. It implements ItemData with chinese() returning the nickname. The
 * no-argument constructor delegates with 0, empty strings, false and NetworkType.M4G, and the full
 * constructor sets every field from its arguments.
 */
package com.selreno.hyt.wedate.bean;

import com.selreno.hyt.wedate.network.NetworkType;
import com.selreno.hyt.wedate.tools.ItemData;

public final class FriendData implements ItemData{
    private long uid;
    public final long getUid() { return this.uid; }
    public final void setUid(long uid) { this.uid = uid; }
    private String avatar = "";
    public final String getAvatar() { return this.avatar; }
    public final void setAvatar(String avatar) {
        this.avatar = avatar; }

    private String nickname = "";
    public final String getNickname() { return this.nickname; }
    public final void setNickname(String nickname) {
        this.nickname = nickname; }

    private boolean online;
    public final boolean getOnline() { return this.online; }
    public final void setOnline(boolean online) { this.online = online; }

    private String state = "";
    public final String getState() { return this.state; }
    public final void setState(String state) {
        this.state = state; }

    /**
     * Unlike the other String fields, network and group have no initializer; each constructor
     * assigns them, so they are null only if null is passed in.
     */
    private NetworkType network;
    public final NetworkType getNetwork() { return this.network; }
    public final void setNetwork(NetworkType network) {
        this.network = network; }

    private String group;
    public final String getGroup() { return this.group; }
    public final void setGroup(String group) {
        this.group = group; }

    /**
     * Only stored and returned here; changing it touches no other field.
     */
    private boolean select;
    public final boolean getSelect() { return this.select; }
    public final void setSelect(boolean select) { this.select = select; }

    public FriendData(){
        this(0L,"", "", false, "", NetworkType.M4G, "", false);
    }
    public FriendData(long uid, String avatar, String nickname, boolean online,
                      String state, NetworkType network,
                      String group, boolean select) {
        this.uid = uid;
        this.avatar = avatar;
        this.nickname = nickname;
        this.online = online;
        this.state = state;
        this.network = network;
        this.group = group;
        this.select = select;
    }

    /**
     * Returns nickname, so an entry with nickname "abc" yields "abc" to code reading it through
     * ItemData.
     */
    @Override
    public String chinese() {
        return nickname;
    }
}
