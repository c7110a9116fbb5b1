// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): what the builders set on a picker.
package com.bigkoo.pickerview.view;

import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;

import java.util.Calendar;

public final class PickerStyle {
    public String title;
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public int titleBgColor = Color.WHITE;
    public int titleColor = Color.BLACK;
    public int submitColor = Color.BLACK;
    public int cancelColor = Color.BLACK;
    public int layoutRes;
    public CustomListener customListener;

    public void applyTo(BasePickerView view) {
        view.title = title;
        view.submitText = submitText;
        view.cancelText = cancelText;
        view.titleBgColor = titleBgColor;
        view.titleColor = titleColor;
        view.submitColor = submitColor;
        view.cancelColor = cancelColor;
        view.layoutRes = layoutRes;
        view.customListener = customListener;
    }

    public static void setChangeListener(OptionsPickerView<?> view, OnOptionsSelectChangeListener listener) {
        view.changeListener = listener;
    }

    public static void setDate(TimePickerView view, Calendar date) {
        view.date = (Calendar) date.clone();
    }

    public static void setRange(TimePickerView view, Calendar start, Calendar end) {
        view.start = start;
        view.end = end;
    }

    public static void setType(TimePickerView view, boolean[] type) {
        view.type = type;
    }

    public static void setCyclic(TimePickerView view, boolean cyclic) {
        view.cyclic = cyclic;
    }

    public static void build(TimePickerView view) {
        view.build();
    }
}
