/*
 * Holds one add-friend row: an ItemType, an icon int, a name, a tip and a boolean flag. The
 * constructor and the name and tip setters reject null through Kotlin's Intrinsics checks, which
 * throw at once. setType and the flag setter accept any value, so type can become null after
 * construction.
 */
package com.selreno.hyt.wedate.bean;

import kotlin.jvm.internal.Intrinsics;

public final class AddFriendBean {
    /**
     * Four kinds of item. The constructor requires one of them and rejects null.
     */
    public enum ItemType {
        ContactMatch, Scan, Invite, WeiXin
    }

    private int icon;
    private String name;
    private String tip;
    private ItemType type;
    /**
     * Because this field is named Boolean, an expression such as Boolean.valueOf(x) inside this
     * class resolves to the field, not to java.lang.Boolean.
     */
    private boolean Boolean;

    public final int getIcon() {
        return this.icon;
    }

    public final String getName() {
        return this.name;
    }

    public final String getTip() {
        return this.tip;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setTip(String tip) {
        Intrinsics.checkParameterIsNotNull(tip, "<set-?>");
        this.tip = tip;
    }

    public AddFriendBean(ItemType type, int icon, String name, String tip) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(tip, "tip");
        this.icon = icon;
        this.name = name;
        this.tip = tip;
        this.type = type;
    }

    public final ItemType getType() {
        return this.type;
    }

    public final void setType(ItemType type) {
        this.type = type;
    }

    public final boolean getBoolean() {
        return Boolean;
    }

    public final void setBoolean(boolean value) {
        Boolean = value;
    }
}
