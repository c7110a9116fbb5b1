// Stand-in for Android-PickerView 4.1's wheel (com.contrarywind, not served by Maven Central): the text a picker shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
