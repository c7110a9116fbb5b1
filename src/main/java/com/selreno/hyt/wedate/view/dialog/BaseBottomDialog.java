/*
 * Gives subclasses a dialog anchored to the bottom of the screen. onCreate inflates the layout id
 * from getLayoutId, installs it, and passes the root view to initViews. onStart then stretches the
 * window to full width and pins it to the bottom. Subclasses supply the layout and wire their
 * views, and may override getDialogHeight and getDimAmount to change the height and the background
 * dimming.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selreno.hyt.wedate.R;

public abstract class BaseBottomDialog extends AppCompatDialog {

    public BaseBottomDialog(@NonNull Context context) {
        super(context, R.style.BottomCompatDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the root's own layout params are ignored, so the
        // window size set in onStart governs instead.
        View v = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(v);
        initViews(v);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = getDimAmount();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Any positive value from getDialogHeight is used as a fixed height; the default -1,
            // or 0, falls back to wrapping the content.
            if (getDialogHeight() > 0){
                params.height = getDialogHeight();
            }else {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(View v);

    public int getDialogHeight(){
        return -1;
    }

    public float getDimAmount(){
        return 0.5f;
    }
}
