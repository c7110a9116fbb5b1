package com.selreno.hyt.wedate.bean.bus;

/**
 * The number of meetups the user has started.
 */
public class MyWyTotalBus {
    private int count;

    public MyWyTotalBus(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
