// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): the options while the user turns the wheels.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
