/*
 * Holds a record made of a type string, a time string and an int count. The constructor and both
 * string setters throw on null through Kotlin's Intrinsics checks, so type and time are never null
 * once set. count is not checked.
 */
package com.selreno.hyt.wedate.bean;

import kotlin.jvm.internal.Intrinsics;

public final class BeanRecordData {
    private String type;
    private String time;
    private int count;

    public BeanRecordData(String type, String time, int count) {
        super();
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(time, "time");
        // These empty defaults are overwritten by the next two lines.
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
        Intrinsics.checkParameterIsNotNull(type, "<set-?>");
        this.type = type;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        Intrinsics.checkParameterIsNotNull(time, "<set-?>");
        this.time = time;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
