/*
 * Describes a group chat by gid, avatar and name, plus two flags, isDisturb and isTop. The
 * no-argument constructor delegates with gid 0, empty strings and both flags false, so a new
 * instance has non-null strings.
 */
package com.selreno.hyt.wedate.bean;

public final class GroupChatBean {
    private long gid;
    public final long getGid() { return this.gid; }
    public final void setGid(long gid) { this.gid = gid; }
    private String avatar = "";
    public final String getAvatar() { return this.avatar; }
    public final void setAvatar(String avatar) {
        this.avatar = avatar; }

    private String groupName = "";
    public final String getGroupName() { return this.groupName; }
    public final void setGroupName(String groupName) {
        this.groupName = groupName; }

    private boolean isDisturb;
    /**
     * The boolean getters keep the field names, while the setters drop the "is" prefix, so
     * isDisturb is set through setDisturb and isTop through setTop.
     */
    public final boolean isDisturb() { return this.isDisturb; }
    public final void setDisturb(boolean isDisturb) { this.isDisturb = isDisturb; }

    private boolean isTop;
    public final boolean isTop() { return this.isTop; }
    public final void setTop(boolean isTop) { this.isTop = isTop; }

    public GroupChatBean() {
        this(0L,"", "", false, false);
    }
    public GroupChatBean(long gid, String avatar, String groupName,
                         boolean isDisturb, boolean isTop) {
        this.gid = gid;
        this.avatar = avatar;
        this.groupName = groupName;
        this.isDisturb = isDisturb;
        this.isTop = isTop;
    }
}
