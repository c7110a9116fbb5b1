/*
 * Bottom dialog with cancel and quit actions; showDialog stores the click listener and shows the
 * dialog, and initViews wires both text views when the content is first created.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.selreno.hyt.wedate.R;

public class CancelYuejuDialog extends BaseBottomDialog {

    private View.OnClickListener clickListener;

    public CancelYuejuDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews(View v) {
        AppCompatTextView cancelView = (AppCompatTextView) v.findViewById(R.id.tv_cancel);
        AppCompatTextView quitView = (AppCompatTextView) v.findViewById(R.id.tv_quit);

        cancelView.setOnClickListener(view -> dismiss());
        // Unlike the cancel view, this handler does not dismiss, so the dialog stays open unless
        // the listener closes it; a null listener makes the tap do nothing.
        quitView.setOnClickListener(view -> {
            if(clickListener != null){
                clickListener.onClick(view);
            }
        });
    }

    public void showDialog(View.OnClickListener listener){
        if(clickListener != listener){
            clickListener = listener;
        }
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cancel_yueju_layout;
    }
}
