/*
 * Bottom confirmation dialog: cancel only dismisses, while ok calls the stored listener and then
 * dismisses whether or not a listener is set.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.selreno.hyt.wedate.R;

public class ConfirmResendDialog extends BaseBottomDialog {

    public ConfirmResendDialog(@NonNull Context context) {
        super(context);
    }

    private View.OnClickListener clickListener;

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        v.findViewById(R.id.tv_ok).setOnClickListener(view -> {
            if(clickListener != null){
                clickListener.onClick(view);
            }
            dismiss();
        });
    }

    /**
     * The listener is assigned after show(), which still reaches the ok handler because that
     * handler reads the field only when tapped, not when the views are wired.
     */
    public void showDialog(View.OnClickListener listener){
        show();
        if(clickListener != listener){
            clickListener = listener;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_resend_layout;
    }
}
