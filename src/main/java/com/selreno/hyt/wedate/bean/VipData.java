package com.selreno.hyt.wedate.bean;

/**
 * One VIP offer: its icon, number of days and price.
 */
public class VipData {
    private int icon;
    private int day;
    private int price;

    public VipData(int icon, int day, int price) {
        this.icon = icon;
        this.day = day;
        this.price = price;
    }

    public int getIcon() {
        return icon;
    }

    public int getDay() {
        return day;
    }

    public int getPrice() {
        return price;
    }
}
