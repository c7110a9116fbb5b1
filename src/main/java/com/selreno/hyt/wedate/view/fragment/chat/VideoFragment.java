/*
 * Shows a preview of one video passed in the arguments, playing it with a JzvdStd player over a
 * Glide-loaded thumbnail, and lets the user save a copy by long-pressing. The BaseFragment hooks
 * first fill the view fields, then read the argument, then attach listeners; listeners are skipped
 * when no video arrived. Saving goes through a confirm dialog and a storage-permission request.
 * The file is then copied on a background thread while a loading dialog shows, and the result
 * toast is posted back to the main thread.
 */
package com.selreno.hyt.wedate.view.fragment.chat;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;
import com.selreno.hyt.wedate.bean.PreviewVideo;
import com.selreno.hyt.wedate.tools.DebugLog;
import com.selreno.hyt.wedate.tools.MediaFileUtils;
import com.selreno.hyt.wedate.tools.ThreadUtils;
import com.selreno.hyt.wedate.view.fragment.BaseFragment;
import com.luck.picture.lib.dialog.CustomDialog;
import com.luck.picture.lib.dialog.PictureDialog;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

public class VideoFragment extends BaseFragment {

    private ConstraintLayout rootLayout;
    private JzvdStd videoView;
    private AppCompatTextView errorText;
    private PreviewVideo previewVideo;
    private VideoDialog loadingDialog;
    private RxPermissions rxPermissions;
    /**
     * Captured in initView and used for dialogs and toasts, including those triggered from the
     * background copy.
     */
    private Context context;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.root);
        videoView = view.findViewById(R.id.videoView);
        errorText = view.findViewById(R.id.tv_error);
        context = getContext();
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or entry leaves previewVideo null, which selects the error text
            // below.
            Serializable video = bundle.getSerializable("intent_to_preview_fragment_videos");
            if (video != null) {
                previewVideo = (PreviewVideo) video;
            }
        }

        if (previewVideo == null) {
            errorText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            // The same path feeds both the player and the Glide thumbnail request.
            videoView.setUp(previewVideo.getPath(),"",0);

            Glide.with(context).load(previewVideo.getPath()).into(videoView.thumbImageView);

        }

    }


    @Override
    public void initListeners() {
        super.initListeners();

        // With no video only the error text is shown, so no click handling is attached.
        if (videoView == null || previewVideo == null) {
            return;
        }

        rootLayout.setOnClickListener(v -> {
            DebugLog.error("---> root view on click...");
        });


        rootLayout.setOnLongClickListener(v -> {
            final String path = previewVideo.getPath();
            // The save dialog opens only when MediaFileUtils.isPathFree accepts the path against
            // the app's video directory. Returning false in both branches leaves the long press
            // unconsumed.
            if (!MediaFileUtils.isPathFree(Constants.videosDir, path)) {
                return false;
            }
            showSaveDialog(path);
            return false;
        });


    }


    private void showSaveDialog(final String path) {

        // The dialog is 3/4 of the screen width by 1/4 of its height, for example 810 by 480
        // pixels on a 1080 by 1920 screen.
        CustomDialog dialog = new CustomDialog(context, ScreenUtils.getScreenWidth(context) * 3 / 4,
                ScreenUtils.getScreenHeight(context) / 4, R.layout.picture_wind_base_dialog_xml, R.style.Theme_dialog);

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnCommit = dialog.findViewById(R.id.btn_commit);
        TextView prompt = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        prompt.setText(getString(R.string.picture_prompt));
        tvContent.setText(getString(R.string.video_prompt_content));
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnCommit.setOnClickListener(view -> {
            // Created on the first confirm and reused for later saves.
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions(getActivity());
            }

            // The answer arrives asynchronously in onNext, with true when the permission is
            // granted.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(Boolean value) {
                            handlePermissionResult(value);
                        }

                        public void handlePermissionResult(Boolean granted) {
                            if (granted) {
                                showLoading();
                                // The copy runs off the main thread, and finishSave carries the
                                // outcome back to it.
                                ThreadUtils.execute(() -> {
                                    try {
                                        // copy the video into the app's video directory under its own file name
                                        String newPath = Constants.videosDir + File.separator
                                                + new File(path).getName();
                                        // try-with-resources closes both streams even when a read
                                        // or write throws, and the outer catch turns any failure
                                        // into the error toast. For example, /a/b/clip.mp4 is
                                        // written to videosDir/clip.mp4, replacing any file of
                                        // that name.
                                        try (FileInputStream inStream = new FileInputStream(path);
                                             FileOutputStream fs = new FileOutputStream(newPath)) {
                                            // Reads in 1 KB chunks; read returns -1 at end of
                                            // file, and only byteRead bytes of the last, partial
                                            // chunk are written.
                                            byte[] buffer = new byte[1024];
                                            int byteRead;
                                            while ((byteRead = inStream.read(buffer)) != -1) {
                                                fs.write(buffer, 0, byteRead);

                                            }
                                            fs.flush();
                                        }
                                        finishSave(context.getString(R.string.video_save_success) + "\n" +
                                                Constants.videosDir);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        finishSave(context.getString(R.string.video_save_error));
                                    }
                                });
                            } else {
                                showToast(context,"下载需要权限，请授权");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {}
                    });

            // Closes the confirm dialog as soon as the request is started, without waiting for the
            // permission answer.
            dialog.dismiss();

        });
        dialog.show();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Static calls on the player library resume and pause playback along with the fragment's
        // lifecycle.
        JzvdStd.goOnPlayOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        JzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showLoading() {
        if (isDetached()) {
            return;
        }
        // Dismissing any earlier dialog first keeps a single loading dialog on screen.
        dismissLoading();
        loadingDialog = new VideoFragment.VideoDialog(context);
        loadingDialog.show();
    }

    private void finishSave(final String message) {
        // Posts to the main looper because this is called from the background copy thread, while
        // dialogs and toasts need the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            dismissLoading();
            showToast(context, message);
        });
    }

    private void dismissLoading() {
        // Any exception from dismiss is printed rather than thrown, so finishing a save cannot
        // fail at this step.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.picture_video_preview;
    }

    private class VideoDialog extends PictureDialog {
        VideoDialog(Context context) {
            super(context);
            // Lets the user close the loading dialog by tapping outside it; the copy keeps running
            // either way.
            setCanceledOnTouchOutside(true);
        }
    }


}
