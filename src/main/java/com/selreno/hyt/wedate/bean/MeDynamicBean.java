/*
 * Holds one dynamic entry: an int avatar, name, sex and age, an online flag, an address and
 * content text. The three strings are never null, because the constructor and their setters reject
 * null. The int and boolean fields take any value.
 */
package com.selreno.hyt.wedate.bean;

public final class MeDynamicBean {
    private int age;

    private String address;
    private int avatar;

    private String content;
    private boolean isOnline;

    private String name;
    private int sex;

    public final int getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    /**
     * The argument order is avatar, name, sex, age, isOnline, address, content. sex and age are
     * both ints, so swapping them compiles without warning. The null checks run first, so a null
     * string throws before any field is set.
     */
    public MeDynamicBean(int avatar, String name, int sex, int age, boolean isOnline, String address, String content) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "address");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(content, "content");
        // These empty-string placeholders are overwritten by the checked arguments a few lines
        // below.
        this.name = "";
        this.address = "";
        this.content = "";
        this.avatar = avatar;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.isOnline = isOnline;
        this.address = address;
        this.content = content;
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

    public final boolean isOnline() {
        return this.isOnline;
    }

    /**
     * Named setOnline while the getter is isOnline, which matches bean naming for a boolean
     * property called online.
     */
    public final void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "<set-?>");
        this.address = address;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }
}
