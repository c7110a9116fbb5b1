/*
 * A centred dialog for a password change that the user cannot dismiss by touching outside it, and
 * that routes key events to BackKeyBlocker.INSTANCE. onCreate sets up the layout and window.
 * Later, the caller reports an outcome through showCallback. That call hides the progress bar,
 * shows the message and the next button, and wires the button to pass the success flag to the
 * listener. The button handler does not cancel the dialog itself.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


/**
 * 修改密码弹窗
 */
public final class ModifyPasswordDialog extends Dialog {
    /**
     * 点击结果监听器
     */
    public interface OnResultListener {
        void onResult(boolean success);
    }

    /**
     * Must be set before the next button shown by showCallback is pressed, or the click throws a
     * NullPointerException.
     */
    private OnResultListener listener;

    public final OnResultListener getListener() {
        return listener;
    }

    public final void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public ModifyPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /***
     * 设置layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_passwd);

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The edited layout params apply only once they are written back here.
        dialogWindow.setAttributes(lp);

        /**
         *设置不可以点击周围返回
         */
        setCanceledOnTouchOutside(false);
        //屏蔽返回键
        setOnKeyListener(BackKeyBlocker.INSTANCE);
    }

    /**
     * Relies on the views from dialog_modify_passwd, so it is meant to be called after onCreate
     * has set the layout.
     */
    public final void showCallback(final boolean success, String str) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        Button nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setVisibility(View.VISIBLE);

        TextView callback_text = findViewById(R.id.callback_text);
        callback_text.setVisibility(View.VISIBLE);

        // This looks up the same view as callback_text again, so it shows the message on the text
        // made visible just above.
        TextView callback_text2 = findViewById(R.id.callback_text);
        callback_text2.setText(str);

        Button nextBtn2 = findViewById(R.id.nextBtn);
        // success is captured by the handler, so each call replaces the button's listener, and a
        // later call with false overrides an earlier true.
        nextBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ModifyPasswordDialog.OnResultListener listener = ModifyPasswordDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                listener.onResult(success);
            }
        });
    }

    /**
     * Only defers to Dialog, so key events reach the key listener set in onCreate before they get
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
