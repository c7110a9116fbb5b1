/*
 * Hosts the scan screen layout, sets the status bar mode during data setup, and keeps a
 * per-activity cache of views looked up by id.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.view.View;

import com.selreno.hyt.wedate.R;

import java.util.HashMap;

/**
 * Description：扫描页面
 */
public final class ScanActivity extends BaseActivity {

    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setStatusBarMode();
    }

    /**
     * Each id is looked up once with findViewById and stored by id, so later calls return the
     * stored view; a null result is stored too and searched again on the next call.
     */
    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
