// Stand-in for RxEasyHttp's ProgressDialogCallBack: shows the given dialog (if any) while the request runs.
package com.zhouyou.http.callback;

import android.app.Dialog;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

public abstract class ProgressDialogCallBack<T> extends CallBack<T> {
    private final Dialog dialog;
    private final boolean isShowProgress;

    public ProgressDialogCallBack(IProgressDialog progressDialog, boolean isShowProgress, boolean isCancel) {
        this.dialog = progressDialog == null ? null : progressDialog.getDialog();
        this.isShowProgress = isShowProgress;
        if (dialog != null) {
            // Only makes the dialog cancelable: RxEasyHttp also cancels the request when the
            // dialog is cancelled, but here the request keeps running.
            dialog.setCancelable(isCancel);
        }
    }

    @Override
    public void onStart() {
        if (dialog != null && isShowProgress && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(ApiException e) {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
