package com.selreno.hyt.wedate.bean;

/**
 * One head count offered in the people picker.
 */
public class PickerViewPeople implements com.contrarywind.interfaces.IPickerViewData {
    private int num;

    public PickerViewPeople(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /** The text the picker shows for this item. */
    public String getPickerViewText() {
        return String.valueOf(num);
    }
}
