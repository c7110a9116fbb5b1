/*
 * Bottom dialog for a long-pressed image, offering save, an optional scan entry and cancel.
 * showDialog sets the scan flag and listener before show(). Both action views forward the tapped
 * view to the same listener, which can tell them apart by view id, and then dismiss.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.selreno.hyt.wedate.R;

public class PicLongClickDialog extends BaseBottomDialog {

    private AppCompatTextView scanView;
    private AppCompatTextView saveView;
    private AppCompatTextView cancelView;

    private View.OnClickListener clickListener;

    /**
     * Read only in initViews, which runs once on the first show; later showDialog calls with a
     * different value do not change scan visibility on the same instance.
     */
    private boolean showScan = false;

    public PicLongClickDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews(View v) {
        scanView = v.findViewById(R.id.tv_scan);
        saveView = v.findViewById(R.id.tv_save);
        cancelView = v.findViewById(R.id.tv_cancel);

        if(showScan){
            scanView.setVisibility(View.VISIBLE);
        }else {
            scanView.setVisibility(View.GONE);
        }

        bindClicks();
    }

    private void bindClicks(){
        cancelView.setOnClickListener(v -> dismiss());
        scanView.setOnClickListener(v -> {
            if(clickListener != null){
                clickListener.onClick(v);
            }
            dismiss();
        });
        saveView.setOnClickListener(v -> {
            if(clickListener != null){
                clickListener.onClick(v);
            }
            dismiss();
        });
    }

    public void showDialog(boolean showScan, View.OnClickListener listener){
        this.showScan = showScan;
        // Assigned unconditionally, so null clears any previous listener and leaves the actions
        // only dismissing.
        clickListener = listener;
        show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pic_preview_long_click_layout;
    }
}
