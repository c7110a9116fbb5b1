/*
 * Holds eleven values for one entry: a YueType, four ints (avatar, sex, age, credit) and six
 * strings (name, friendship, title, time, address, distance), with time and distance kept as text
 * rather than numbers. The constructor and every String and YueType setter reject null, so those
 * fields are never null once the object is built. The int setters take any value.
 */
package com.selreno.hyt.wedate.bean;

public final class MeYueData {
    private int age;

    private String address;
    private int avatar;
    private int credit;

    private String distance;

    private String friendship;

    private String name;
    private int sex;

    private String time;

    private String title;

    private YueType type;

    /**
     * Four kinds. type holds Default only for the moment before the constructor assigns its
     * argument, since a null type is rejected.
     */
    public enum YueType {
        Apply,
        Initiate,
        Join,
        Default
    }

    public final int getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    /**
     * Eleven arguments with ints and strings side by side: avatar, sex and age sit at positions 2,
     * 4 and 5 and credit at 7, so a misordered call can still compile. All seven null checks run
     * before any assignment.
     */
    public MeYueData(YueType type, int avatar, String name, int sex, int age, String friendship, int credit, String title, String time, String address, String distance) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(friendship, "friendship");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(time, "time");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "address");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(distance, "distance");
        // Placeholders: the empty strings and Default are overwritten below by the checked
        // arguments, so no value set here survives the constructor.
        this.name = "";
        this.friendship = "";
        this.title = "";
        this.time = "";
        this.address = "";
        this.distance = "";
        this.type = YueType.Default;
        this.avatar = avatar;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.friendship = friendship;
        this.credit = credit;
        this.title = title;
        this.time = time;
        this.address = address;
        this.distance = distance;
        this.type = type;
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

    public final String getFriendship() {
        return this.friendship;
    }

    public final void setFriendship(String friendship) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(friendship, "<set-?>");
        this.friendship = friendship;
    }

    public final int getCredit() {
        return this.credit;
    }

    /**
     * credit is stored as given, with no range check, so negative values are kept.
     */
    public final void setCredit(int credit) {
        this.credit = credit;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setTime(String time) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(time, "<set-?>");
        this.time = time;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(address, "<set-?>");
        this.address = address;
    }

    public final String getDistance() {
        return this.distance;
    }

    public final void setDistance(String distance) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(distance, "<set-?>");
        this.distance = distance;
    }

    public final YueType getType() {
        return this.type;
    }

    /**
     * Rejects null, so after any call that returns normally type is one of the four YueType
     * values.
     */
    public final void setType(YueType yueType) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(yueType, "<set-?>");
        this.type = yueType;
    }
}
