/*
 * Holds one HashMap of string keys to string values in gns, null until set.
 */
package com.selreno.hyt.wedate.bean;

import java.util.HashMap;

public class GroupResult {
    private HashMap<String, String> gns;

    public HashMap<String, String> getGns() {
        return this.gns;
    }

    public void setGns(HashMap<String, String> gns) {
        this.gns = gns;
    }
}
