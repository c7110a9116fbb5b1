/*
 * Shows a fixed layout whose only behaviour is the back control, which finishes the activity. Data
 * and view setup just defer to the base class.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selreno.hyt.wedate.R;


import java.util.HashMap;

public final class UndisclosedPersonActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) _$_findCachedViewById(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closing is the screen's only action, so this listener is the sole wiring the
                // activity adds.
                UndisclosedPersonActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The tv_back view that initListeners casts to a TextView must be in this layout.
        return R.layout.activity_undisclosed_person;
    }

    // Looks up views by id once and caches them.
    public View _$_findCachedViewById(int i) {
        // Views are looked up once per id and kept in a lazily created map, as in the other
        // activities.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
