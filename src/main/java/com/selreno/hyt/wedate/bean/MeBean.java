/*
 * Describes one entry with a MeItem kind, a title, an int icon and a beans count. The constructor
 * and setTitle reject a null title, and the constructor also rejects a null type.
 */
package com.selreno.hyt.wedate.bean;

public final class MeBean {
    private int beansCount;
    private int icon;

    private MeItem type;

    private String title;

    /**
     * Five kinds in declaration order, so their ordinals run from 0 for Income to 4 for MeInfo.
     */
    public enum MeItem {
        Income,
        Dynamic,
        Customer,
        Setting,
        MeInfo
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setTitle(String title) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final int getBeansCount() {
        return this.beansCount;
    }

    public final void setBeansCount(int beansCount) {
        this.beansCount = beansCount;
    }

    public final MeItem getType() {
        return this.type;
    }

    /**
     * Unlike the constructor, this accepts null, so getType can return null after setType(null).
     */
    public final void setType(MeItem meItem) {
        this.type = meItem;
    }

    public MeBean(MeItem type, String title, int icon, int beansCount) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
        this.title = title;
        this.icon = icon;
        this.beansCount = beansCount;
        this.type = type;
    }
}
