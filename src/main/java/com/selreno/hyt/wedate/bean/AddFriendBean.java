package com.selreno.hyt.wedate.bean;

import a.b_2;
import a.d.b.f;

@b_2
public final class AddFriendBean {
    @b_2
    public enum ItemType {
        ContactMatch, Scan, Invite, WeiXin
    }

    private int icon;
    private String name;
    private String tip;
    private ItemType type;
    /**
     * The field is named Boolean. In expressions that name resolves to this field, not to
     * java.lang.Boolean.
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
        f.b(name, "<set-?>");
        this.name = name;
    }

    public final void setTip(String tip) {
        f.b(tip, "<set-?>");
        this.tip = tip;
    }

    /**
     * The Boolean flag is not set here; it starts false and changes only through setBoolean.
     */
    public AddFriendBean(ItemType type, int icon, String name, String tip) {
        f.b(type, "type");
        f.b(name, "name");
        f.b(tip, "tip");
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
