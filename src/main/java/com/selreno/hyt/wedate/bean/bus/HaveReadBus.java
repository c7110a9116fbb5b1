package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a received voice or video message has been played.
 */
public class HaveReadBus {
    private long mid;
    private long fid;

    public HaveReadBus(long mid, long fid) {
        this.mid = mid;
        this.fid = fid;
    }

    public long getMid() {
        return mid;
    }

    public long getFid() {
        return fid;
    }
}
