/*
 * Carries one search hit that can be a user or a group, marked by the group flag, with a uid and a
 * gid, a name, an avatar and a contain text. All six values come in through the single constructor
 * and can be changed later through setters.
 */
package com.selreno.hyt.wedate.bean;

public final class ContactSearchData {
    private long uid;
    public final long getUid() { return uid; }
    public final void setUid(long uid) {
        this.uid = uid; }
    private long gid;
    public final long getGid() { return gid; }
    public final void setGid(long gid) { this.gid = gid; }
    /**
     * The constructor assigns every field, so these empty-string initializers are always replaced;
     * passing null leaves the field null.
     */
    private String name = "";
    public final String getName() { return this.name; }
    public final void setName(String name) {
        this.name = name; }

    private String avatar = "";
    public final String getAvatar() { return this.avatar; }
    public final void setAvatar(String avatar) {
        this.avatar = avatar; }

    private String contain = "";
    public final String getContain() { return this.contain; }
    public final void setContain(String contain) {
        this.contain = contain; }

    /**
     * Both ids are stored whatever this flag says; nothing in the class links the flag to either
     * id.
     */
    private boolean group;
    public final boolean getGroup() { return this.group; }
    public final void setGroup(boolean group) { this.group = group; }

    public ContactSearchData(long uid,long gid, String name, String avatar,
                             String contain, boolean group) {
        this.uid = uid;
        this.gid = gid;
        this.name = name;
        this.avatar = avatar;
        this.contain = contain;
        this.group = group;
    }
}
