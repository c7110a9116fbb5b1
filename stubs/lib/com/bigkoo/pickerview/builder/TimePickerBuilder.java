// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): builds a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.PickerStyle;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final TimePickerView view;
    private final PickerStyle style = new PickerStyle();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        view = new TimePickerView(context, listener);
    }

    public TimePickerBuilder setDate(Calendar date) {
        PickerStyle.setDate(view, date);
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        PickerStyle.setRange(view, start, end);
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        PickerStyle.setType(view, type);
        return this;
    }

    /**
     * The labels are ignored here, as are the offsets of setTextXOffset, unlike the library, which
     * shows them beside the wheels.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        PickerStyle.setCyclic(view, cyclic);
        return this;
    }

    public TimePickerView build() {
        style.applyTo(view);
        PickerStyle.build(view);
        return view;
    }
}
