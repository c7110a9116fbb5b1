package com.selreno.hyt.wedate.bean;

import a.b_2;
import a.d.b.f;

@b_2
public final class BeanRecordData {
    private String type;
    private String time;
    private int count;

    public BeanRecordData(String type, String time, int count) {
        super();
        f.b(type, "type");
        f.b(time, "time");
        // These empty defaults are overwritten just below, so type and time end up as the
        // arguments.
        this.type = "";
        this.time = "";
        this.type = type;
        this.time = time;
        this.count = count;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        f.b(type, "<set-?>");
        this.type = type;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        f.b(time, "<set-?>");
        this.time = time;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * count has no range check; a negative value is stored as given.
     */
    public final void setCount(int count) {
        this.count = count;
    }
}
