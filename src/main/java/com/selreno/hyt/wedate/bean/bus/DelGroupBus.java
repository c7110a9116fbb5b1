/*
 * Pairs a long code with a list of DelGroupData, both required by the single constructor.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.bean.DelGroupData;

import java.util.List;

public class DelGroupBus {
    private long code;
    /**
     * Stored as passed; the list is neither copied nor checked, so it may be null or empty.
     */
    private List<DelGroupData> delGroupUser;

    public DelGroupBus(long code, List<DelGroupData> delGroupUser) {
        this.code = code;
        this.delGroupUser = delGroupUser;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public List<DelGroupData> getDelGroupUser() {
        return delGroupUser;
    }

    public void setDelGroupUser(List<DelGroupData> delGroupUser) {
        this.delGroupUser = delGroupUser;
    }
}
