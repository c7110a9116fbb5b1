// Stand-in for PictureSelector (com.luck.picture.lib, not served by Maven Central): the settings of one pick; forResult starts the platform's picker or camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public class PictureSelectionModel {
    private final Activity activity;
    private final Fragment fragment;
    private final int mimeType;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private String outputCameraPath;

    PictureSelectionModel(Activity activity, Fragment fragment, int mimeType, boolean camera) {
        this.activity = activity;
        this.fragment = fragment;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    /**
     * theme and the other setters below that only return this ignore their argument in this stub,
     * unlike PictureSelector, which applies them in its own picker screen (selection limits, grid,
     * preview, compression, gif, crop, image size).
     */
    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /** Where a photo taken with the camera is written. */
    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        this.outputCameraPath = outputCameraPath;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    /** Opens the gallery (GET_CONTENT) or the camera (IMAGE_CAPTURE into a new file, shared by the app's FileProvider) for the request code. */
    public void forResult(int requestCode) {
        // Starts the platform's document picker or camera app in this stub, where PictureSelector
        // starts its own picker activity; either way the result comes back through
        // obtainMultipleResult.
        Activity host = activity != null ? activity : fragment.getActivity();
        Intent intent;
        if (camera) {
            File dir = outputCameraPath != null ? new File(outputCameraPath) : host.getExternalCacheDir();
            if (dir == null) {
                dir = host.getCacheDir();
            }
            dir.mkdirs();
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            PictureSelector.pendingCameraFile = photo.getAbsolutePath();
            // a content Uri of the app's FileProvider (a file:// one is refused outside the app)
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(host, host.getPackageName() + ".provider", photo));
        } else {
            PictureSelector.pendingCameraFile = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType(PictureMimeType.intentType(mimeType))
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
