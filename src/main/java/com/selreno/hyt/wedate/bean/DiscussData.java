/*
 * Holds a discussion text with an integer count, both set in the single constructor, which
 * replaces the empty-string default of discuss.
 */
package com.selreno.hyt.wedate.bean;

public final class DiscussData {
    private String discuss = "";
    public final String getDiscuss() { return this.discuss; }
    public final void setDiscuss(String discuss) {
        this.discuss = discuss; }

    private int count;
    public final int getCount() { return this.count; }
    public final void setCount(int count) { this.count = count; }

    public DiscussData(String discuss, int count) {
        this.discuss = discuss;
        this.count = count;
    }
}
