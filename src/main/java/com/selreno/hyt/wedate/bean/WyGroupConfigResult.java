/*
 * Holds a single list of Long ids, null until setWygroups supplies one.
 */
package com.selreno.hyt.wedate.bean;

import java.util.List;

public class WyGroupConfigResult {

    private List<Long> wygroups;


    public List<Long> getWygroups() {
        return wygroups;
    }

    public void setWygroups(List<Long> wygroups) {
        this.wygroups = wygroups;
    }

}
