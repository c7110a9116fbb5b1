/*
 * Holds a string-to-string map in gns and a string in iid, with no checks; either stays null until
 * set.
 */
package com.selreno.hyt.wedate.bean;

import java.util.Map;

public class GroupFData {
    private Map<String, String> gns;
    private String iid;

    public Map<String, String> getGns() {
        return this.gns;
    }

    public void setGns(Map<String, String> gns) {
        this.gns = gns;
    }

    public String getIid() {
        return this.iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }
}
