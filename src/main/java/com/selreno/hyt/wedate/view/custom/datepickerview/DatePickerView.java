/*
 * Shows a dialog of year, month and day wheels whose choices stay between the start and end times
 * parsed at construction. show clamps the initial time into that range and builds the wheels.
 * updateRange then narrows the month and day bounds each time the year or month wheel moves.
 * setCyclic, setCancelable and setLabelVisible are only read while show builds the dialog, so they
 * must come before it. getTime reads the wheels, so it needs show first; OK hands its result to
 * the listener and dismisses.
 */
package com.selreno.hyt.wedate.view.custom.datepickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker in a dialog: year, month and day wheels kept between the start and end times
 * ("yyyy-MM-dd HH:mm") it is built with; OK hands the pick to the listener in the same form.
 */
public class DatePickerView {

    public interface TimeSelectListener {
        void onTimeSelect(String date);
    }

    private static final String PATTERN = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final TimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean cyclic = true;
    private boolean cancelable = true;
    private boolean labelVisible = true;
    private Dialog dialog;
    private NumberPicker year;
    private NumberPicker month;
    private NumberPicker day;

    public DatePickerView(Context context, TimeSelectListener listener, String startTime, String endTime) {
        this.context = context;
        this.listener = listener;
        start.setTime(parse(startTime).getTime());
        end.setTime(parse(endTime).getTime());
    }

    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null time also lands in the catch, since parsing null throws NullPointerException.
            calendar.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time));
        } catch (ParseException | NullPointerException e) {
            // An unreadable time leaves the current time.
        }
        return calendar;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Shows the wheels at the given time (clamped to the range). */
    public void show(String time) {
        Calendar selected = parse(time);
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        year = wheel(wheels, start.get(Calendar.YEAR), end.get(Calendar.YEAR), selected.get(Calendar.YEAR), "年");
        month = wheel(wheels, 1, 12, selected.get(Calendar.MONTH) + 1, "月");
        // Month and day start as 1 to 12 and 1 to 31; updateRange below trims them to the selected
        // year and month.
        day = wheel(wheels, 1, 31, selected.get(Calendar.DAY_OF_MONTH), "日");
        NumberPicker.OnValueChangeListener clamp = (picker, oldVal, newVal) -> updateRange();
        year.setOnValueChangedListener(clamp);
        month.setOnValueChangedListener(clamp);
        // Runs once before showing, so the first view already has trimmed bounds. The day wheel
        // needs no listener, since no other bound depends on it.
        updateRange();
        root.addView(wheels);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            listener.onTimeSelect(getTime());
            dialog.dismiss();
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.show();
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value, String label) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(cyclic);
        parent.addView(picker);
        if (labelVisible) {
            TextView text = new TextView(context);
            text.setText(label);
            parent.addView(text);
        }
        return picker;
    }

    /** Keeps month and day inside the range and the month's length. */
    private void updateRange() {
        int y = year.getValue();
        // Month bounds are set first because NumberPicker moves a value left outside new bounds
        // onto the nearest bound, so month.getValue below already reads an allowed month. Example:
        // if start falls in March of its year, choosing that year lifts the minimum to 3, and a
        // shown January becomes March.
        month.setMinValue(y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1);
        month.setMaxValue(y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
        // Cleared and set to day 1 of the chosen month, so getActualMaximum gives that month's
        // length, e.g. 29 for February of a leap year and 28 otherwise.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(y, month.getValue() - 1, 1);
        int m = month.getValue() - 1;
        // Only the range's first month (start's year and month) raises the day minimum, and only
        // its last month lowers the maximum from the month length to end's day.
        day.setMinValue(y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH)
                ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Wrapping is set again after the new bounds, so the cyclic choice holds for the trimmed
        // spans.
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    /** The picked date, as "yyyy-MM-dd 00:00". */
    public String getTime() {
        // The month is written as the wheel shows it, 1 to 12, not as Calendar's 0-based month.
        return String.format(Locale.CHINA, "%04d-%02d-%02d 00:00", year.getValue(), month.getValue(), day.getValue());
    }
}
