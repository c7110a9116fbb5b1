/*
 * Displays one avatar image passed in by the starting Intent, with a back control that closes the
 * screen. initViews reads the avatar string, turns it into a loadable address through
 * MediaFileUtils.resolveUrl and hands it to Glide, which fills the image view; initListeners only
 * wires the back view to finish().
 */
package com.selreno.hyt.wedate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.MediaFileUtils;

public final class LookImageActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // The caller must store the avatar under this exact key; getStringExtra returns null when
        // the extra is absent.
        String avatar = intent.getStringExtra("intent_to_look_avatar");
        // The default avatar serves both as the placeholder while loading and as the fallback when
        // the load fails; dontAnimate skips Glide's transition, so the loaded image replaces the
        // placeholder directly.
        Glide.with((FragmentActivity) this)
                .load(MediaFileUtils.resolveUrl(avatar))
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.img_def_avatar)
                        .error(R.mipmap.img_def_avatar)
                        .dontAnimate())
                .into((ImageView) findViewCached(R.id.image));
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TextView back = (TextView) findViewCached(R.id.back);
        // The back view is looked up defensively; if the layout has no such view, no listener is
        // attached.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_image;
    }

}
