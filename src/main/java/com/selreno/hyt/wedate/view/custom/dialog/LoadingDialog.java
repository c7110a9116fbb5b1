/*
 * Centered progress dialog that shows the loading layout at its own size without dimming the
 * screen behind it. The one-argument constructor applies LoadingDialogStyle, and the two-argument
 * one lets the caller choose the theme.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.selreno.hyt.wedate.R;

public final class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Context context, int themeResId) {
     super(context, themeResId);
    }

    public LoadingDialog(Context context) {
        super(context,R.style.LoadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        final Window window = getWindow();
        if(window == null){
            throw new NullPointerException();
        }
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dim amount of zero leaves the content behind the dialog undimmed, and WRAP_CONTENT on
        // both sides sizes the window to fit the layout.
        attributes.dimAmount = 0f;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);


    }

}
