package com.selreno.hyt.wedate.bean.bus;

import java.util.List;

/**
 * Friend applications that arrived while the user was offline.
 */
public class OfflineApplyBus {
    private int code;
    private List<Long> uids;

    public OfflineApplyBus(int code, List<Long> uids) {
        this.code = code;
        this.uids = uids;
    }

    public int getCode() {
        return code;
    }

    public List<Long> getUids() {
        return uids;
    }
}
