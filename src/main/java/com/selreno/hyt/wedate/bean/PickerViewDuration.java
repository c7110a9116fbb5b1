package com.selreno.hyt.wedate.bean;

/**
 * One status duration offered in the duration picker, with its type.
 */
public class PickerViewDuration implements com.contrarywind.interfaces.IPickerViewData {
    private String duration;
    private int type;

    public PickerViewDuration(String duration, int type) {
        this.duration = duration;
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    /** The text the picker shows for this item. */
    public String getPickerViewText() {
        return duration;
    }
}
