// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): up to three wheels of options; OK hands their positions to the listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener selectListener;
    OnOptionsSelectChangeListener changeListener;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private final int[] selected = new int[3];
    private List<?>[] lists;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener) {
        super(context);
        this.selectListener = selectListener;
    }

    static String text(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    public void setPicker(List<T> options1) {
        setNPicker(options1, null, null);
    }

    /** Three independent wheels (null lists are left out). */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        createDialog();
        lists = new List<?>[]{options1, options2, options3};
        fillWheels();
    }

    /** The wheels read the lists they were given, as the library's do: items added after setPicker show too. */
    private void fillWheels() {
        wheels.removeAllViews();
        for (int i = 0; i < 3; i++) {
            selected[i] = current(i);
            if (lists[i] == null || lists[i].isEmpty()) {
                pickers[i] = null;
                continue;
            }
            String[] names = new String[lists[i].size()];
            for (int j = 0; j < names.length; j++) {
                names[j] = text(lists[i].get(j));
            }
            NumberPicker picker = newWheel();
            picker.setMinValue(0);
            picker.setMaxValue(names.length - 1);
            picker.setDisplayedValues(names);
            picker.setValue(Math.min(selected[i], names.length - 1));
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                if (changeListener != null) {
                    changeListener.onOptionsSelectChanged(current(0), current(1), current(2));
                }
            });
            pickers[i] = picker;
        }
    }

    private int current(int i) {
        return pickers[i] == null ? selected[i] : pickers[i].getValue();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        int[] options = {option1, option2, option3};
        for (int i = 0; i < 3; i++) {
            selected[i] = options[i];
            if (pickers[i] != null) {
                pickers[i].setValue(Math.min(options[i], pickers[i].getMaxValue()));
            }
        }
    }

    @Override
    public void show() {
        if (wheels != null) {
            fillWheels();
        }
        super.show();
    }

    @Override
    public void returnData() {
        if (selectListener != null) {
            // The view is always null here, unlike the library, which passes the view that was
            // tapped.
            selectListener.onOptionsSelect(current(0), current(1), current(2), null);
        }
    }
}
