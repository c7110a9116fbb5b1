/*
 * Displays a full-screen, swipeable pager of images passed in by another screen, starting at a
 * given position, with a back text that closes the screen. initData binds the pager and back
 * control. initViews then reads the position and path list from the launching intent, copies the
 * paths into imagePaths and installs the adapter; with no paths the screen finishes instead. The
 * inner adapter inflates one zoomable PhotoView page per path and loads it with Glide, first
 * turning paths that match the app's image pattern into a URL.
 */
package com.selreno.hyt.wedate.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selreno.hyt.wedate.AppConstants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import uk.co.senab.photoview.PhotoView;
import com.luck.picture.lib.widget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我约的预览界面
 */
public class WoYuePicturePreviewActivity extends BaseActivity {

    private PreviewViewPager pager;
    private TextView backText;
    private LayoutInflater inflater;

    /**
     * Index of the page to show first; 0 when the intent carries no position.
     */
    private int currentPosition = 0;
    /**
     * Backs the adapter's page count and contents; it is filled only in initViews.
     */
    private List<String> imagePaths = new ArrayList<>();

    @Override
    public void preInit() {
        super.preInit();
        setFullScreen();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_woyue_picturepreview;
    }

    @Override
    public void initData(Bundle saveInstance) {
        super.initData(saveInstance);
        pager = findViewById(R.id.preview_pager);
        backText = findViewById(R.id.tv_back);
        backText.setOnClickListener(v -> finish());
    }

    @Override
    public void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(this);
        currentPosition = getIntent().getIntExtra("intent_to_preview_images_position", 0);
        List<String> images = getIntent().getStringArrayListExtra("intent_to_woyue_picture_preview_images");
        // Finishing here skips setupPager, so the pager never gets an adapter for a null or empty
        // list.
        if(images == null || images.isEmpty()) {
            finish();
        } else {
            imagePaths.addAll(images);
            setupPager();
        }
    }

    private void setupPager() {
        PreviewPagerAdapter previewAdapter = new PreviewPagerAdapter();
        pager.setAdapter(previewAdapter);
        // Applied after the adapter is attached; for example, position 2 with three paths opens on
        // the third image.
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void initListeners() {
        super.initListeners();

    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object returned by instantiateItem is the page view itself, so it can be
            // removed directly.
            container.removeView((View)object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, because the view is added to the container explicitly
            // below.
            View itemView = inflater.inflate(R.layout.wy_picture_image_preview, container, false);
            PhotoView photoView = itemView.findViewById(R.id.preview_image);
            String path = imagePaths.get(position);
            // An empty path starts no load, so the page keeps whatever the layout gives the
            // PhotoView.
            if(!TextUtils.isEmpty(path)) {
                String url;
                // Paths matching AppConstants.IMAGE_PATH_PATTERN go through
                // MediaFileUtils.resolveUrl; any other path goes to Glide as it is.
                if (path.matches(AppConstants.IMAGE_PATH_PATTERN)) {
                    url = MediaFileUtils.resolveUrl(path);
                } else {
                    url = path;
                }
                // The default image serves as both placeholder and error image; dontAnimate skips
                // the transition, and ALL caches both source and transformed data on disk.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.img_main_default)
                        .error(R.mipmap.img_main_default)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(WoYuePicturePreviewActivity.this)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new SimpleTarget(480, 800) {
                            @Override
                            public void onResourceReady(@NonNull Object resource, Transition transition) {
                                showBitmap((Bitmap) resource, transition);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // Sets the default image after the base class handles the failure.
                                photoView.setImageResource(R.mipmap.img_main_default);
                            }

                            public void showBitmap(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                photoView.setImageBitmap(resource);
                            }
                        });
            }
            // The view is both attached here and returned as the page key.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Matches by identity, since instantiateItem returns the page view itself.
            return view == object;
        }
    }
}
