/*
 * Pairs an int where value with a changed flag, both required by the only constructor and each
 * replaceable through its own setter.
 */
package com.selreno.hyt.wedate.bean.bus;

public class ChangedSwitchBus {
    private int where;
    private boolean changed;


    public ChangedSwitchBus(int where, boolean changed) {
        this.where = where;
        this.changed = changed;
    }

    public int getWhere() {
        return where;
    }

    public void setWhere(int where) {
        this.where = where;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
