/*
 * Holds one result row: a long uid, avatar and name strings, and int sex and age. Both
 * constructors leave avatar and name at least as empty strings, and the checks on the constructor
 * and setters reject null, so those two strings are never null.
 */
package com.selreno.hyt.wedate.bean;

public final class SearchResultData {
    private int age;

    private String avatar;

    private String name;
    private int sex;
    private long uid;

    public final long getUid() {
        return this.uid;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * No-argument form: avatar and name are empty, and uid, sex and age are 0.
     */
    public SearchResultData() {
        this.avatar = "";
        this.name = "";
    }

    /**
     * The checks run before the empty placeholders are written, so a null argument throws before
     * any field is touched.
     */
    public SearchResultData(long uid, String avatar, String name, int sex, int age) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        this.avatar = "";
        this.name = "";
        this.uid = uid;
        this.avatar = avatar;
        this.name = name;
        this.sex = sex;
        this.age = age;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(String avatar) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final int getSex() {
        return this.sex;
    }

    public final void setSex(int sex) {
        this.sex = sex;
    }

    public final int getAge() {
        return this.age;
    }

    public final void setAge(int age) {
        this.age = age;
    }
}
