/*
 * Mutable holder of three ints, icon, beans and price, set by the constructor and each replaceable
 * through its setter. No range is enforced, so zero and negative values are stored as given.
 */
package com.selreno.hyt.wedate.bean;


public final class BeansData {
    private int icon;
    private int beans;
    private int price;

    public final int getIcon() {
        return this.icon;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final int getBeans() {
        return this.beans;
    }

    public final void setBeans(int beans) {
        this.beans = beans;
    }

    public final int getPrice() {
        return this.price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public BeansData(int icon, int beans, int price) {
        super();
        this.icon = icon;
        this.beans = beans;
        this.price = price;
    }
}
