/*
 * Centered quantity picker that lets the user choose a count from 1 up to a maximum and submits it
 * with a post info object through an ApplyListener. setPostInfo stores the maximum and the post,
 * resets the count to 1 and refreshes the number label. The minus and plus buttons move the count
 * within those bounds, and the confirm button passes both values on and then cancels. Touching
 * outside and the back key are blocked, so only the close and confirm buttons close the dialog.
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

import com.selreno.hyt.wedate.R;


import www.dittor.chat.Pbwy;

public final class WoyueApplyDialog extends Dialog{

    public interface ApplyListener{
        void onApply(int num,Pbwy.WyPostInfo wpi);
    }

    /**
     * Current count, kept between 1 and maxCount by the buttons and shown in the num view.
     */
    private int count = 1;

    /**
     * Upper bound set by setPostInfo. With the default of 1, the plus button never raises the
     * count.
     */
    private int maxCount = 1;

    private Pbwy.WyPostInfo postInfo;

    private ApplyListener listener;

    public final ApplyListener getListener() {
        return this.listener;
    }

    public final void setListener(ApplyListener listener) {
        this.listener = listener;
    }

    public WoyueApplyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_woyue);

        final Window window = getWindow();
        if(window == null)throw new NullPointerException();
        window.setGravity(Gravity.CENTER);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Outside touches are ignored and BackKeyBlocker consumes the back key, which leaves the
        // close and confirm buttons as the only ways out.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(BackKeyBlocker.instance);
        ((Button)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WoyueApplyDialog.this.cancel();
            }
        });
        ((Button)findViewById(R.id.btn_less)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Decrements only while the count is above 1, so it never drops below 1, and the
                // label is refreshed only when the count changed.
                if(getCount(WoyueApplyDialog.this) > 1){
                    setCount(WoyueApplyDialog.this, getCount(WoyueApplyDialog.this) - 1);
                    TextView num = ((TextView)findViewById(R.id.num));
                    num.setText((CharSequence)String.valueOf(getCount(WoyueApplyDialog.this)));
                }
            }
        });
        ((Button)findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With maxCount 3 and count 3 the test fails, and the label below is rewritten
                // with the unchanged 3.
                if(getCount(WoyueApplyDialog.this) < getMaxCount(WoyueApplyDialog.this)){
                    setCount(WoyueApplyDialog.this, getCount(WoyueApplyDialog.this) + 1);
                }
                TextView num = ((TextView)findViewById(R.id.num));
                num.setText((CharSequence)String.valueOf(getCount(WoyueApplyDialog.this)));
            }
        });
        ((Button)findViewById(R.id.btn_define)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ApplyListener listener = WoyueApplyDialog.this.getListener();
                // Both a listener and post info are required. Without them this throws and the
                // dialog stays open, so setListener and setPostInfo must be called before confirm.
                if(listener == null)throw new NullPointerException();
                int applyCount = getCount(WoyueApplyDialog.this);
                Pbwy.WyPostInfo info = getPostInfo(WoyueApplyDialog.this);
                if(info == null)throw new NullPointerException();
                listener.onApply(applyCount,info);
                WoyueApplyDialog.this.cancel();
            }
        });
    }

    public static final int getCount(WoyueApplyDialog dialog) {
        return dialog.count;
    }

    public static final void setCount(WoyueApplyDialog dialog, int count) {
        dialog.count = count;
    }

    public static final int getMaxCount(WoyueApplyDialog dialog) {
        return dialog.maxCount;
    }

    public static final Pbwy.WyPostInfo getPostInfo(WoyueApplyDialog dialog) {
        return dialog.postInfo;
    }


    /**
     * Looks up the num view in the layout set in onCreate, so it relies on the dialog having been
     * created. Calling it again resets any chosen count to 1.
     */
    public final void setPostInfo(int max,Pbwy.WyPostInfo wpi) {
        this.maxCount = max;
        this.postInfo = wpi;
        count = 1;
        TextView num = ((TextView)findViewById(R.id.num));
        num.setText((CharSequence)String.valueOf(this.count));

    }
}
