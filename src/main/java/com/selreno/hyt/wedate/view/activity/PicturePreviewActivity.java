/*
 * Shows a full-screen, swipeable preview of the chat pictures passed in through the launching
 * Intent, with one pager page per ChatPicBean, opening at the index the caller gave. Each page
 * that has a file path picks one of three loaders: GIF playback in a PhotoView, a subsampling view
 * for long images, or a plain bitmap in a PhotoView. Glide loads each page from a local file when
 * it exists and otherwise from a resolved URL. A long press decodes any QR code in the image on an
 * IO thread, caches the text per URL, then opens a menu to act on that text or download the
 * picture. onDestroy releases the shared loading dialog and the decode subscription.
 */
package com.selreno.hyt.wedate.view.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;
import com.selreno.hyt.wedate.tools.ChatNoticeFormatter;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.QrCodeCache;
import com.selreno.hyt.wedate.tools.QrCodeUtils;
import com.selreno.hyt.wedate.view.custom.dialog.LoadingDialog;
import com.selreno.hyt.wedate.view.dialog.PicLongClickDialog;
import com.google.zxing.Result;
import uk.co.senab.photoview.PhotoView;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：预览图片页面
 */
public class PicturePreviewActivity extends BaseActivity {

    /**
     * Looked up in initData; setupPager, called from initViews, relies on this field already being
     * set.
     */
    private PreviewViewPager viewPager;
    private LayoutInflater inflater;
    /**
     * At most one dialog is held at a time, because showLoading dismisses the previous one before
     * creating a new one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Index of the page shown first, read from the Intent; it defaults to 0 when the extra is
     * absent.
     */
    private int position = 0;
    /**
     * Backing list for the pager adapter, filled once in initViews before the adapter is attached.
     */
    private List<ChatPicBean> pictures = new ArrayList<>();
    /**
     * Latest QR decode subscription; each long press replaces it, and onDestroy disposes it.
     */
    private Disposable disposable;
    /**
     * Created lazily on the first long press and reused for later ones.
     */
    private PicLongClickDialog longClickDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_preview;
    }

    @Override
    public void preInit() {
        super.preInit();
        setFullScreen();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        viewPager = findViewById(R.id.preview_pager);
    }

    @Override
    public void initViews() {
        super.initViews();

        inflater = LayoutInflater.from(this);
        position = getIntent().getIntExtra("intent_to_preview_images_position", 0);
        ArrayList<ChatPicBean> targetPictures = getIntent().getParcelableArrayListExtra("intent_to_preview_images");

        // A missing or empty list closes the screen without ever attaching an adapter.
        if (targetPictures == null || targetPictures.isEmpty()) {
            finish();
        } else {
            pictures.addAll(targetPictures);
            setupPager();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    private void setupPager() {
        PreviewPagerAdapter previewPagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(previewPagerAdapter);
        // Must follow setAdapter so the pager has pages to select; for example, position 2 with
        // three pictures opens on the third.
        viewPager.setCurrentItem(position);
    }

    /**
     * 扫描二维码，显示菜单
     */
    private void scanQrCodeAndShowMenu(String imgUrl) {
        if (longClickDialog == null) {
            longClickDialog = new PicLongClickDialog(this);
        }
        // Closes a menu that is still open so the new result is shown fresh.
        if (longClickDialog.isShowing()) {
            longClickDialog.dismiss();
        }
        // A cache hit skips decoding entirely; only non-empty results are cached, so an image
        // without a QR code is decoded again on every long press.
        final String qrResult = QrCodeCache.getInstance().get(imgUrl);
        if (!TextUtils.isEmpty(qrResult)) {
            showLongClickMenu(true, imgUrl, qrResult);
            return;
        }
        disposable = Observable.<String>create(emitter -> {
            String result = imgUrl;

            // A local path that exists is used as it is; a missing local path or an http URL goes
            // through resolveUrl.
            if (!MediaFileUtils.isHttpUrl(result)) {
                final File file = new File(result);
                if (!file.exists()) {
                    result = MediaFileUtils.resolveUrl(result);
                }
            } else {
                result = MediaFileUtils.resolveUrl(result);
            }

            // submit followed by get blocks until the bitmap is ready, which is acceptable here
            // only because subscribeOn moves this work to the IO scheduler.
            FutureTarget<Bitmap> futureTarget =
                    Glide.with(PicturePreviewActivity.this).asBitmap().load(result).submit();
            try {
                Bitmap imageBitmap = futureTarget.get();
                if (imageBitmap != null) {
                    Result decodeResult = QrCodeUtils.decodeQrCode(imageBitmap);
                    // An empty string stands for "no QR code found", and the subscriber below
                    // treats it that way.
                    if (decodeResult == null) {
                        emitter.onNext("");
                    } else {
                        emitter.onNext(decodeResult.getText());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load or decode still emits an empty string, so the menu appears without
                // the scan option instead of never appearing.
                emitter.onNext("");
            } finally {
                // Releases the Glide request and its bitmap whether decoding succeeded or not,
                // then completes the stream.
                Glide.with(PicturePreviewActivity.this).clear(futureTarget);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(decodedText -> {
                    if (!TextUtils.isEmpty(decodedText)) {
                        QrCodeCache.getInstance().put(imgUrl, decodedText);
                    }
                    boolean isQrImage = !TextUtils.isEmpty(decodedText);
                    // The flag tells the dialog whether to offer the scan entry; the text goes
                    // along for the click handler.
                    showLongClickMenu(isQrImage, imgUrl, decodedText);
                });
    }

    private void showLongClickMenu(boolean isQrImage, String imgUrl, String qrText) {
        // A single click handler serves both menu entries and tells them apart by view id.
        longClickDialog.showDialog(isQrImage, v -> {
            if (v.getId() == R.id.tv_scan) {
                if (TextUtils.isEmpty(qrText)) {
                    return;
                }
                ChatNoticeFormatter.Companion.handleScannedText(PicturePreviewActivity.this, qrText);

            } else if (v.getId() == R.id.tv_save) {
                // Storage permissions are requested at runtime before saving; a denial only shows
                // a toast and nothing is downloaded.
                com.yanzhenjie.permission.AndPermission.with(PicturePreviewActivity.this).runtime()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(data -> {
                            savePicture(imgUrl);
                        })
                        .onDenied(data -> {
                            showToast(PicturePreviewActivity.this, R.string.hw_download_need_permisstion);
                        }).start();
            }
        });
    }

    /**
     * 保存图片到手机
     */
    private void savePicture(String imgUrl) {
        // When isPathFree returns false, no download starts and the success toast is shown
        // straight away.
        boolean pathFree = MediaFileUtils.isPathFree(Constants.picturesDir, imgUrl);
        if (pathFree) {
            // The file is downloaded from the resolved URL into Constants.picturesDir under the
            // name that buildFileName derives from the unresolved imgUrl.
            String resolveUrl = MediaFileUtils.resolveUrl(imgUrl);
            showLoading();

            EasyHttp.downLoad(resolveUrl)
                    .savePath(Constants.picturesDir)
                    .saveName(MediaFileUtils.buildFileName(imgUrl))
                    .execute(new DownloadProgressCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(String response) {
                            // The loading dialog opened before the download is closed on both
                            // completion and error.
                            hideLoading();
                            showToast(PicturePreviewActivity.this, R.string.hw_download_success);
                        }

                        @Override
                        public void update(long total, long current, boolean done) {

                        }

                        @Override
                        public void onError(ApiException error) {
                            hideLoading();
                            showToast(PicturePreviewActivity.this, getString(R.string.picture_save_error));
                        }
                    });
        } else {
            showToast(PicturePreviewActivity.this, R.string.hw_download_success);
        }
    }

    /**
     * 处理长图
     */
    private void setupLongImage(Bitmap bitmap, final SubsamplingScaleImageView longImg) {
        // Configures the subsampling view for a tall bitmap. It allows quick-scale, zoom and pan,
        // and uses a 100 ms double-tap zoom. Center-crop minimum scaling fills the view in both
        // directions. The initial state asks for scale 0 at point (0,0), which the view limits to
        // its minimum scale, so the image opens at its top-left corner.
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setPanEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImg.setDoubleTapZoomDpi(2);
        longImg.setImage(
                ImageSource.cachedBitmap(bitmap),
                new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    /**
     * Inflates a fresh page view for each position from pictures, and returns that same view as
     * the page key, which isViewFromObject compares by identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.picture_image_preview, container, false);
            PhotoView previewImage = view.findViewById(R.id.preview_image);
            final SubsamplingScaleImageView longImg = view.findViewById(R.id.longImg);

            final ChatPicBean chatPicBean = pictures.get(position);
            // A picture with an empty file path still gets a page, but with no image and no tap or
            // long-press listeners.
            if (!TextUtils.isEmpty(chatPicBean.getFile())) {

                boolean fileExist = new File(chatPicBean.getFile()).exists();
                final String imgFile = fileExist
                        ? chatPicBean.getFile()
                        : MediaFileUtils.resolveUrl(chatPicBean.getFile());

                final boolean isGif = MediaFileUtils.isGifFile(chatPicBean.getFile());
                final boolean isLong = MediaFileUtils.isLongPicture(chatPicBean);

                // Only a long picture that is not a GIF uses the subsampling view; a long GIF
                // still plays in the PhotoView.
                previewImage.setVisibility((isLong && !isGif) ? View.GONE : View.VISIBLE);
                longImg.setVisibility((isLong && !isGif) ? View.VISIBLE : View.GONE);

                if (isGif) {
                    // GIFs are decoded at 480x800 at high priority and never written to Glide's
                    // disk cache.
                    RequestOptions options = new RequestOptions()
                            .override(480, 800)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(PicturePreviewActivity.this)
                            .asGif()
                            .apply(options)
                            .load(imgFile)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide still deliver the GIF into
                                    // previewImage; the listener only closes the loading dialog.
                                    hideLoading();
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    hideLoading();
                                    return false;
                                }
                            })
                            .into(previewImage);
                } else {
                    // Non-GIF bitmaps use every disk cache strategy and are delivered at 480x800
                    // to the custom target below, not straight into a view.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(PicturePreviewActivity.this)
                            .asBitmap()
                            .load(imgFile)
                            .apply(options)
                            .into(new SimpleTarget(480, 800) {
                                @Override
                                public void onResourceReady(@NonNull Object resource, Transition transition) {
                                    showBitmap((Bitmap) resource, transition);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    hideLoading();
                                }

                                private void showBitmap(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    hideLoading();
                                    // This branch runs only for non-GIF images, so isLong here
                                    // means the bitmap goes to the subsampling view, which is
                                    // already visible.
                                    if (isLong) {
                                        setupLongImage(bitmap, longImg);
                                    } else {
                                        previewImage.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }

                // A single tap on either view closes the preview with the exit animation and no
                // enter animation.
                previewImage.setOnViewTapListener((view1, x, y) -> {
                    finish();
                    overridePendingTransition(0, R.anim.a3);
                });
                longImg.setOnClickListener(v -> {
                    finish();
                    overridePendingTransition(0, R.anim.a3);
                });

                // Only the PhotoView has a long-press handler, so long images shown in the
                // subsampling view never open the menu; the handler receives the already resolved
                // path.
                previewImage.setOnLongClickListener(v -> {
                    scanQrCodeAndShowMenu(imgFile);
                    return true;
                });
            }
            // The page is inserted at index 0 of the container; position in the pager comes from
            // the adapter, not from this child order.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private void showLoading() {
        // Nothing is shown once the activity is finishing; an existing dialog is dismissed before
        // a new one replaces it.
        if (!isFinishing()) {
            hideLoading();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Dismissal errors are caught and only printed, because this is also called from Glide and
        // download callbacks and from onDestroy.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideLoading();

        // Disposing stops a pending decode result from reaching showLongClickMenu after the screen
        // is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
