/*
 * Shows a centered, full-width yes/no prompt whose text is set through setMessage. The cancel
 * button closes it and the confirm button hands control to the registered ConfirmListener, while
 * outside touches and the back key are blocked, so only the two buttons act on it.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


/**
 * 确认dialog
 */
public final class ConfirmDialog extends Dialog {

    /**
     * Callback for the confirm button. The dialog does not close itself after calling it, so an
     * implementation that wants it gone must dismiss it.
     */
    public interface ConfirmListener {

        void onConfirm();

    }

    private ConfirmListener listener;

    public final ConfirmListener getListener() {
        return this.listener;
    }

    public final void setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    public ConfirmDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_common);
        Window window = getWindow();
        if (window == null) {
            Intrinsics.throwNpe();
        }
        // Gravity 17 is Gravity.CENTER. Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so
        // the prompt spans the screen width and is as tall as its content.
        window.setGravity(17);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(BackKeyConsumer.instance);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfirmDialog.this.cancel();
            }
        });
        ((Button) findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A listener must be set before confirm is tapped; with none, throwNpe raises a
                // NullPointerException.
                ConfirmDialog.ConfirmListener confirmListener = ConfirmDialog.this.getListener();
                if (confirmListener == null) {
                    Intrinsics.throwNpe();
                }
                confirmListener.onConfirm();
            }
        });
    }

    /**
     * 控制dialog消息的方法
     */
    public final void setMessage(String str) {
        // Looks up the container view from the layout set in onCreate, so call this after the
        // dialog has been created; a missing view fails the non-null check with an exception.
        Intrinsics.checkParameterIsNotNull(str, "str");
        TextView textView = (TextView) findViewById(R.id.container);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "container");
        textView.setText((CharSequence) str);
    }

    static final class BackKeyConsumer implements DialogInterface.OnKeyListener {
        public static final BackKeyConsumer instance = new BackKeyConsumer();

        BackKeyConsumer() {
        }

        @Override
        public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // Key code 4 is KEYCODE_BACK, and other keys return unhandled. Back events with repeat
            // count 0 are consumed so back cannot cancel the prompt, while held-key repeats (count
            // 1 or more) return false.
            if (i != 4) {
                return false;
            }
            if (keyEvent == null) {
                Intrinsics.throwNpe();
            }
            if (keyEvent.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    }
}
