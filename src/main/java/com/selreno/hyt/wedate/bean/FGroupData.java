package com.selreno.hyt.wedate.bean;

/**
 * One friend group offered in the group picker: its mark and name.
 */
public class FGroupData implements com.contrarywind.interfaces.IPickerViewData {
    private String mark;
    private String group;

    public FGroupData(String mark, String group) {
        this.mark = mark;
        this.group = group;
    }

    public String getMark() {
        return mark;
    }

    public String getGroup() {
        return group;
    }

    /** The text the picker shows for this item. */
    public String getPickerViewText() {
        return group;
    }
}
