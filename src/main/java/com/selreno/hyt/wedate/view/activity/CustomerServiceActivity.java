/*
 * Shows a fixed layout with no data loading; it applies the base status bar mode and then
 * StatusBarUtil's dark setting, and caches views by id in findViewCached.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.view.View;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.ui.StatusBarUtil;

import java.util.HashMap;

public final class CustomerServiceActivity extends BaseActivity {

    private HashMap viewCache21;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        super.setStatusBarMode();
        StatusBarUtil.setStatusBarDark(this, true);
    }

    /**
     * Calls findViewById only on the first request for each id; a null result is looked up again
     * on later calls.
     */
    @Override
    public View findViewCached(int viewId) {
        if (this.viewCache21 == null) {
            this.viewCache21 = new HashMap();
        }

        View viewX = (View) this.viewCache21.get(viewId);
        if (viewX == null) {
            viewX = this.findViewById(viewId);
            this.viewCache21.put(viewId, viewX);
        }

        return viewX;
    }
}
