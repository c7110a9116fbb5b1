// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview, not served by Maven Central): the dialog that holds the wheels and its title bar.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {
    protected final Context context;
    protected Dialog dialog;
    protected LinearLayout wheels;
    String title;
    String submitText = "OK";
    String cancelText = "Cancel";
    int titleBgColor = Color.WHITE;
    int titleColor = Color.BLACK;
    int submitColor = Color.BLACK;
    int cancelColor = Color.BLACK;
    int layoutRes;
    CustomListener customListener;

    BasePickerView(Context context) {
        this.context = context;
    }

    protected NumberPicker newWheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Builds the dialog: the app's layout (with the wheels added to it) or a title bar and the wheels. */
    protected void createDialog() {
        // Always a Dialog, unlike the library, which by default adds the picker to the bottom of
        // the activity's decor view and uses a dialog only when asked.
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setBackgroundColor(titleBgColor);
            Button cancel = new Button(context);
            cancel.setText(cancelText);
            cancel.setTextColor(cancelColor);
            cancel.setOnClickListener(v -> dismiss());
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setGravity(Gravity.CENTER);
            Button submit = new Button(context);
            submit.setText(submitText);
            submit.setTextColor(submitColor);
            submit.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            bar.addView(cancel);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(submit);
            root.addView(bar);
        }
        // With an app layout the wheels go below it, unlike the library, which puts them into the
        // wheel container inside that layout.
        root.addView(wheels);
        dialog.setContentView(root);
    }

    public abstract void returnData();

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
