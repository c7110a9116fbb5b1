/*
 * A bottom-anchored, full-width sheet offering three scan targets, each tied to one listener
 * method. assgin_object calls onAssign, all_object calls onAllObjects and all calls onAll. Each
 * handler calls the listener first and then cancels the dialog, so if the listener is missing or
 * throws, the dialog stays open. The cancel row only dismisses the dialog. setListener must be
 * called before any of the three rows is tapped.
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
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;


public final class QrCodeDialog extends Dialog {
    private OnAssignListener listener;

    public final OnAssignListener getListener() {
        return listener;
    }

    public final void setListener(OnAssignListener listener) {
        this.listener = listener;
    }

    public QrCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /***
     * 设置layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rq_code_dialog);

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        // Bottom gravity with the full width below makes the dialog sit along the screen bottom.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        TextView assgin_object = findViewById(R.id.assgin_object);
        assgin_object.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is read at click time, so setListener may still be called after
                // onCreate.
                QrCodeDialog.OnAssignListener listener = QrCodeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                listener.onAssign();
                // Cancelling after the callback means the callback runs while the dialog is still
                // showing.
                QrCodeDialog.this.cancel();
            }
        });


        // This handler is bound to the all_object view and calls onAllObjects.
        TextView scan_all = findViewById(R.id.all_object);
        scan_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QrCodeDialog.OnAssignListener listener = QrCodeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                listener.onAllObjects();
                QrCodeDialog.this.cancel();
            }
        });

        // This handler is bound to the all view and calls onAll, which is separate from all_object
        // above.
        TextView goal_all = findViewById(R.id.all);
        goal_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QrCodeDialog.OnAssignListener listener = QrCodeDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                listener.onAll();
                QrCodeDialog.this.cancel();
            }
        });

        // Dismisses without calling any listener method.
        ConstraintLayout cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QrCodeDialog.this.cancel();
            }
        });

    }

    /**
     * Exactly one of these three methods is called per tap, and the dialog is cancelled after it.
     */
    public interface OnAssignListener {
        void onAssign();

        void onAllObjects();

        void onAll();
    }
}//class QrCodeDialog end
