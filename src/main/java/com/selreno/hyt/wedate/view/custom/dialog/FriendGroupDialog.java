/*
 * A centred, full-width dialog that hands a preselected group choice back to its caller. The
 * caller stores an index and a FriendGroupData through setSelection and a listener through
 * setListener; pressing the next button passes both to the listener and then cancels the dialog,
 * while the close view only cancels. Both the listener and the item must be set before the next
 * button is pressed, because a missing one is raised as a NullPointerException through
 * Intrinsics.throwNpe.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.bean.FriendGroupData;

public final class FriendGroupDialog extends Dialog {
    /**
     * Passed to the listener unchanged; it stays 0 until setSelection is called.
     */
    private int index;
    /**
     * Null until setSelection runs; the next button handler throws if it is still null.
     */
    private FriendGroupData item;
    private OnGroupSelectedListener listener;

    public final OnGroupSelectedListener getListener() {
        return listener;
    }

    public final void setListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    public FriendGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /***
     * 设置layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);

        Window dialogWindow = getWindow();
        // A dialog without a window fails here with a NullPointerException instead of at the
        // setGravity call below.
        if (dialogWindow == null) {
            Intrinsics.throwNpe();
        }
        dialogWindow.setGravity(Gravity.CENTER);

        // MATCH_PARENT width with WRAP_CONTENT height spans the screen and sizes to the content;
        // the edited params only take effect once they are passed back through setAttributes.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        TextView close = findViewById(R.id.close);
        // The close view is optional, but nextBtn below has no null check, so a layout without it
        // throws while onCreate is still running.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FriendGroupDialog.this.cancel();
                }
            });
        }

        Button nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FriendGroupDialog.OnGroupSelectedListener listener = FriendGroupDialog.this.getListener();
                if (listener == null) {
                    Intrinsics.throwNpe();
                }

                // Index and item are read at click time, so a setSelection call made after
                // onCreate still takes effect.
                int index = FriendGroupDialog.this.index;
                FriendGroupData item = FriendGroupDialog.this.item;
                if (item == null) {
                    Intrinsics.throwNpe();
                }

                // The listener runs before cancel, so if it throws, the dialog stays open.
                listener.onSelected(index, item);
                FriendGroupDialog.this.cancel();
            }
        });

    }

    /**
     * Stores the values without copying them; it can be called at any time before the next button
     * is pressed.
     */
    public final void setSelection(int index, FriendGroupData item) {
        this.index = index;
        this.item = item;
    }

    public interface OnGroupSelectedListener {
        void onSelected(int index, FriendGroupData item);
    }
}
