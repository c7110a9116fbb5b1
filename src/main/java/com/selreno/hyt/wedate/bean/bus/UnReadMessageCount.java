package com.selreno.hyt.wedate.bean.bus;

/**
 * The number of unread chat messages.
 */
public class UnReadMessageCount {
    private int count;

    public UnReadMessageCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
