package com.selreno.hyt.wedate.bean.bus;

/**
 * Posted when a video message is tapped.
 */
public class VideoClick {
    private long mid;

    public VideoClick(long mid) {
        this.mid = mid;
    }

    public long getMid() {
        return mid;
    }
}
