package com.selreno.hyt.wedate.bean;

/**
 * One gender offered in the gender picker.
 */
public class PickerViewGender implements com.contrarywind.interfaces.IPickerViewData {
    private String gender;

    public PickerViewGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    /** The text the picker shows for this item. */
    public String getPickerViewText() {
        return gender;
    }
}
