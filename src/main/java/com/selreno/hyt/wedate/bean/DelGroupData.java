/*
 * Pairs a user id with a mark, a group name and a del flag. The no-argument constructor delegates
 * with 0, two empty strings and false, so a new instance has non-null strings and del off.
 */
package com.selreno.hyt.wedate.bean;

public final class DelGroupData {
    private long uid;
    public final long getUid() { return this.uid; }
    public final void setUid(long uid) { this.uid = uid; }
    private String mark = "";
    public final String getMark() { return this.mark; }
    public final void setMark(String mark) {
        this.mark = mark; }

    private String group = "";
    public final String getGroup() { return this.group; }
    public final void setGroup(String group) {
        this.group = group; }

    /**
     * A plain flag with no effect inside this class; code that reads it gives it meaning.
     */
    private boolean del;
    public final boolean getDel() { return this.del; }
    public final void setDel(boolean del) { this.del = del; }

    public DelGroupData() {
        this(0L, "", "", false);
    }
    public DelGroupData(long uid, String mark, String group, boolean del) {
        this.uid = uid;
        this.mark = mark;
        this.group = group;
        this.del = del;
    }
}
