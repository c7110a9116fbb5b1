/*
 * Holds a name and a tel string that are never null. Both constructors start them as empty
 * strings, and the two-argument constructor and both setters reject null.
 */
package com.selreno.hyt.wedate.bean;

public final class TelData {

    private String name;

    private String tel;

    public final String getName() {
        return this.name;
    }

    public final String getTel() {
        return this.tel;
    }

    public final void setName(String name) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setTel(String tel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tel, "<set-?>");
        this.tel = tel;
    }

    /**
     * The null checks run before either field is written, so a null argument throws first; the
     * empty placeholders are then overwritten by the arguments.
     */
    public TelData(String name, String tel) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tel, "tel");
        this.name = "";
        this.tel = "";
        this.name = name;
        this.tel = tel;
    }

    public TelData() {
        this.name = "";
        this.tel = "";
    }
}
