/*
 * A swipeable pager of preview videos. The list and the starting page come from intent extras and
 * are handed to a VideoPagerAdapter. All Jzvd players are released whenever the selected page
 * changes and when the activity is destroyed, so a clip on a page the user has left does not keep
 * playing. The pager reference is found in initData and used in initViews.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.jzvd.Jzvd;

import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.PreviewVideo;
import com.selreno.hyt.wedate.view.adapter.pager.VideoPagerAdapter;

import java.util.List;

public class VideoPreviewActivity extends BaseActivity {
    private VideoPagerAdapter adapter;
    private int position = 0;
    private List<PreviewVideo> videos;
    private ViewPager viewPager;

    @Override
    public void preInit() {
        super.preInit();
        setFullScreen();
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // initViews dereferences this field, so it relies on initData having run first.
        this.viewPager = (ViewPager) findViewById(R.id.preview);
    }

    @Override
    public void initViews() {
        super.initViews();
        // With no position extra the pager opens on the first page.
        this.position = getIntent().getIntExtra("intent_to_preview_videos_position", 0);
        this.videos = (List) getIntent().getSerializableExtra("intent_to_preview_videos");
        this.adapter = new VideoPagerAdapter(getSupportFragmentManager());
        this.adapter.setPreviewVideos(this.videos);
        this.viewPager.setAdapter(this.adapter);
        // The current item is set before the listener is added.
        this.viewPager.setCurrentItem(this.position);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any video playing on the previous page is stopped as soon as a new page is
                // selected.
                Jzvd.releaseAllVideos();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here frees players that are still active when the screen closes.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }
}
