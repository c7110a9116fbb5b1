/*
 * Accumulates Long ids in a list that is created on demand.
 */
package com.selreno.hyt.wedate.bean.bus;

import java.util.ArrayList;
import java.util.Collection;

public class AddMemberExtra {
    private ArrayList<Long> extra = null;

    public AddMemberExtra() {
    }

    public AddMemberExtra(ArrayList<Long> extra) {
        this.extra = extra;
    }

    public ArrayList<Long> getExtra() {
        return extra;
    }

    public void setExtra(ArrayList<Long> extra) {
        this.extra = extra;
    }

    /**
     * Creates the list on first use, then appends every id in order, keeping duplicates; a null
     * ids collection throws NullPointerException.
     */
    public void addExtra(Collection<Long> ids) {
        if (this.extra == null) this.extra = new ArrayList<Long>();
        this.extra.addAll(ids);
    }
}
