// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): wheels for year, month, day, hour, minute and second (those the type shows) within a range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    boolean[] type = {true, true, true, false, false, false};
    Calendar date = Calendar.getInstance();
    Calendar start;
    Calendar end;
    boolean cyclic;
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    void build() {
        createDialog();
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            NumberPicker picker = newWheel();
            int min = i == 0 ? (start != null ? start.get(Calendar.YEAR) : 1900) : i == 2 ? 1 : 0;
            // The day wheel always runs 1 to 31 and the range limits only the year wheel, unlike
            // the library, which fits the days to the month and the months and days to the range
            // ends; getTime clamps instead.
            int max = i == 0 ? (end != null ? end.get(Calendar.YEAR) : 2100) : i == 1 ? 11 : i == 2 ? 31 : i == 3 ? 23 : 59;
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setWrapSelectorWheel(cyclic);
            if (i == 1) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) {
                    months[m] = String.valueOf(m + 1);
                }
                picker.setDisplayedValues(months);
            }
            picker.setValue(Math.max(min, Math.min(max, date.get(FIELDS[i]))));
            pickers[i] = picker;
        }
    }

    /** The time on the wheels, kept inside the range. */
    public Calendar getTime() {
        Calendar picked = (Calendar) date.clone();
        picked.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) {
                if (i == 2) {
                    picked.set(Calendar.DAY_OF_MONTH, Math.min(pickers[i].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                } else {
                    picked.set(FIELDS[i], pickers[i].getValue());
                }
            }
        }
        if (start != null && picked.before(start)) {
            picked = (Calendar) start.clone();
        } else if (end != null && picked.after(end)) {
            picked = (Calendar) end.clone();
        }
        return picked;
    }

    @Override
    public void returnData() {
        if (listener != null) {
            listener.onTimeSelect(getTime().getTime(), null);
        }
    }
}
