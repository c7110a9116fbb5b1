/*
 * Bottom share sheet with two targets and a cancel view; showDialog stores the listener and shows
 * the dialog, and each target tap reports its ShareTarget before dismissing.
 */
package com.selreno.hyt.wedate.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.selreno.hyt.wedate.R;

public class YuejuChatShareDialog extends BaseBottomDialog{

    public YuejuChatShareDialog(@NonNull Context context) {
        super(context);
    }

    private ShareListener listener;

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.share_local).setOnClickListener(view -> {
            if(listener != null){
                listener.onShare(ShareTarget.LOCAL);
            }
            dismiss();
        });

        v.findViewById(R.id.share_wechat).setOnClickListener(view -> {
            if(listener != null){
                listener.onShare(ShareTarget.WECHAT);
            }
            dismiss();
        });

        v.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    public void showDialog(ShareListener l){
        // Set before show() and read at tap time; null makes the target taps only dismiss.
        listener = l;
        super.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_chat_yueju_share_layout;
    }

    /**
     * Passed to ShareListener.onShare to identify which share view was tapped.
     */
    public enum ShareTarget{
        LOCAL,
        WECHAT
    }

    public interface ShareListener{
        void onShare(ShareTarget shareTarget);
    }
}
