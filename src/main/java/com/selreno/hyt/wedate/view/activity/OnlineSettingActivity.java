/*
 * Settings screen with two actions: the back view closes the activity, and the clay_assign row
 * opens UndisclosedPersonActivity. initData and initViews add nothing beyond the BaseActivity
 * calls, so all behaviour lives in initListeners.
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;


import com.selreno.hyt.wedate.R;

public final class OnlineSettingActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TextView back = (TextView) findViewCached(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ConstraintLayout layout = (ConstraintLayout) findViewCached(R.id.clay_assign);
        // Each tap starts a new UndisclosedPersonActivity on top of this one, which stays in the
        // back stack.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnlineSettingActivity.this,
                        UndisclosedPersonActivity.class));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_setting;
    }

}
