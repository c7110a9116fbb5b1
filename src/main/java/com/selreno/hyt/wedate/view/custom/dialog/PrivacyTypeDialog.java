/*
 * A bottom-anchored, full-width sheet that maps four privacy rows to integer codes. The codes are
 * 0 for private_item, 1 for friend_item, 2 for open_item and 3 for strange_item. Each row cancels
 * the dialog first and then calls onTypeSelected with its code. The cancel row only dismisses the
 * dialog. A listener has to be set through setListener before any row is tapped. Each row handler
 * checks it only after cancelling, so with no listener the dialog closes and a
 * NullPointerException follows.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


public final class PrivacyTypeDialog extends Dialog {
    /**
     * 选择隐私类别
     * PrivacyTypeDialog
     */

    public interface OnPrivacyTypeListener {
        /**
         * Receives one of 0 to 3, fixed by which row was tapped, as set in onCreate.
         */
        void onTypeSelected(int type);
    }

    /**
     * Read on every row tap rather than captured in onCreate, so it can be replaced while the
     * dialog is showing.
     */
    private OnPrivacyTypeListener listener;

    public final OnPrivacyTypeListener getListener() {
        return listener;
    }

    public final void setListener(OnPrivacyTypeListener listener) {
        this.listener = listener;
    }

    public PrivacyTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /***
     * 设置layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wo_yue_type);

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        // Bottom gravity combined with the full width set below anchors the sheet to the screen
        // edge.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The width and height changes apply only once the params are written back.
        dialogWindow.setAttributes(lp);

        ConstraintLayout private_item = findViewById(R.id.private_item);
        private_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel runs before the listener, so the selection is reported even though the
                // dialog is already closing.
                PrivacyTypeDialog.this.cancel();
                PrivacyTypeDialog.OnPrivacyTypeListener listener = PrivacyTypeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }
                // For example, tapping private_item cancels the dialog and then reports 0.
                listener.onTypeSelected(0);
            }
        });

        ConstraintLayout friend_item = findViewById(R.id.friend_item);
        friend_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyTypeDialog.this.cancel();
                PrivacyTypeDialog.OnPrivacyTypeListener listener = PrivacyTypeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                // Tapping friend_item reports 1.
                listener.onTypeSelected(1);
            }
        });

        ConstraintLayout open_item = findViewById(R.id.open_item);
        open_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyTypeDialog.this.cancel();
                PrivacyTypeDialog.OnPrivacyTypeListener listener = PrivacyTypeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                // Tapping open_item reports 2.
                listener.onTypeSelected(2);
            }
        });

        ConstraintLayout strange_item = findViewById(R.id.strange_item);
        strange_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyTypeDialog.this.cancel();
                PrivacyTypeDialog.OnPrivacyTypeListener listener = PrivacyTypeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                // Tapping strange_item reports 3.
                listener.onTypeSelected(3);
            }
        });

        // Dismisses without calling the listener, so the caller gets no type code in this case.
        ConstraintLayout cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyTypeDialog.this.cancel();
            }
        });

    }
}
