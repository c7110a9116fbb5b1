/*
 * A full-screen viewer that shows either a local video or a single image, chosen by the
 * "intent_to_preview" boolean extra. Video mode reads a file path, closes the screen if the path
 * is empty or the file is missing, and plays it with media controls and looping. Image mode reads
 * an image path, which may be a web URL, a local file or a value passed to
 * MediaFileUtils.resolveUrl, and loads it into a zoomable PhotoView through Glide. Views are
 * looked up through findViewCached, which keeps found views in a map.
 */
package com.selreno.hyt.wedate.view.activity;


import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selreno.hyt.wedate.R;

import com.selreno.hyt.wedate.tools.MediaFileUtils;

import java.io.File;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

public final class VideoPlayerActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    public void preInit() {
        super.preInit();
        // Feature 1 is Window.FEATURE_NO_TITLE and flag 1024 is
        // WindowManager.LayoutParams.FLAG_FULLSCREEN, so the screen has no title bar and no status
        // bar.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
    }

    @Override
    public void initViews() {
        super.initViews();
        boolean booleanExtra = getIntent().getBooleanExtra("intent_to_preview", false);
        // In video mode the image view and play button are hidden and only the video layout shows.
        if (booleanExtra) {
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(R.id.video_layout);
            constraintLayout.setVisibility(View.VISIBLE);
            Button button = (Button) findViewCached(R.id.btn_play);
            button.setVisibility(View.GONE);
            PhotoView photoView = (PhotoView) findViewCached(R.id.photo_view);
            photoView.setVisibility(View.GONE);
            String stringExtra = getIntent().getStringExtra("intent_to_video_path");
            CharSequence charSequence = stringExtra;
            // A null or empty path, or a path to a file that does not exist, closes the screen
            // before playback is set up.
            if (charSequence == null || charSequence.length() == 0) {
                finish();
                return;
            } else if (!new File(stringExtra).exists()) {
                finish();
                return;
            } else {
                MediaController mediaController = new MediaController(this);
                ((VideoView) findViewCached(R.id.video_view)).setVideoPath(stringExtra);
                ((VideoView) findViewCached(R.id.video_view)).setMediaController(mediaController);
                ((VideoView) findViewCached(R.id.video_view)).seekTo(0);
                ((VideoView) findViewCached(R.id.video_view)).requestFocus();
                ((VideoView) findViewCached(R.id.video_view)).start();
                ((VideoView) findViewCached(R.id.video_view)).setOnCompletionListener(LoopingCompletionListener.INSTANCE);
                return;
            }
        }
        // In image mode the video layout is hidden and the photo view shown.
        ConstraintLayout constraintLayout2 = (ConstraintLayout) findViewCached(R.id.video_layout);
        constraintLayout2.setVisibility(View.GONE);
        PhotoView photoView2 = (PhotoView) findViewCached(R.id.photo_view);
        photoView2.setVisibility(View.VISIBLE);
        String stringExtra2 = getIntent().getStringExtra("intent_to_image_path");
        if (stringExtra2 == null) {
            finish();
            return;
        }
        String str = stringExtra2.startsWith("http://") ? stringExtra2 : stringExtra2.startsWith("https://") ? stringExtra2 : new File(stringExtra2).exists() ? stringExtra2 : MediaFileUtils.resolveUrl(stringExtra2);
        // GIFs are requested with asGif so they animate. Both branches load at high priority and
        // cache every form on disk.
        if (MediaFileUtils.isGifFile(str)) {
            com.bumptech.glide.Glide.with((FragmentActivity) this).asGif().apply(new com.bumptech.glide.request.RequestOptions().priority(com.bumptech.glide.Priority.HIGH).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).load(str).into((PhotoView) findViewCached(R.id.photo_view));
        } else {
            com.bumptech.glide.Glide.with((FragmentActivity) this).load(str).apply(new com.bumptech.glide.request.RequestOptions().priority(com.bumptech.glide.Priority.HIGH).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).into((PhotoView) findViewCached(R.id.photo_view));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
