/*
 * Bottom dialog that only supplies its layout id to BaseBottomDialog; initViews wires no views, so
 * nothing in the layout gets click handling here.
 */
package com.selreno.hyt.wedate.view.custom.dialog;

import android.content.Context;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.view.dialog.BaseBottomDialog;

public final class WyPostDialog extends BaseBottomDialog {

    public WyPostDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wy_post_view;
    }
}
