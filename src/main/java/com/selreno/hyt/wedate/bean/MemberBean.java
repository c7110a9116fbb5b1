/*
 * Pairs a long uid with an avatar string. The constructor and setAvatar reject null, so getAvatar
 * never returns null, while setUid takes any long, including 0 or negatives.
 */
package com.selreno.hyt.wedate.bean;

public final class MemberBean {

    private String avatar;
    private long uid;

    public final long getUid() {
        return this.uid;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    public MemberBean(long uid, String avatar) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        this.avatar = "";
        this.uid = uid;
        this.avatar = avatar;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(String avatar) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }
}
