// Stand-in for PictureSelector (com.luck.picture.lib, not served by Maven Central): starts a pick and reads the files picked from the result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** The file the camera was asked to write, read back by obtainMultipleResult. */
    static String pendingCameraFile;
    private static Context appContext;
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getContext();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, fragment, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, fragment, mimeType, true);
    }

    /**
     * The theme is ignored in this stub, unlike PictureSelector, which styles its picker screens
     * with it.
     */
    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    private Activity host() {
        return activity != null ? activity : fragment.getActivity();
    }

    /** Shows the picked picture at position with the platform's viewer. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        // The platform's viewer is used in this stub, where PictureSelector opens its own preview
        // screen.
        if (medias != null && position >= 0 && position < medias.size()) {
            host().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(medias.get(position).getPath())), "image/*"));
        }
    }

    /** Plays a video file with the platform's player. */
    public void externalPictureVideo(String path) {
        // The platform's player is used in this stub, where PictureSelector opens its own video
        // screen.
        host().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*"));
    }

    /** A result intent holding the given files, as the picker returns it. */
    public static Intent putIntentResult(List<LocalMedia> medias) {
        return new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(medias));
    }

    /** The files picked: the result list, the chosen content Uris (copied to files), or the camera's photo. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // Beyond the result list PictureSelector returns, this stub also reads the platform
        // picker's Uris, copying content ones into the cache, and falls back to the pending camera
        // file.
        List<LocalMedia> result = new ArrayList<>();
        if (data != null && data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION) != null) {
            result.addAll((List<LocalMedia>) data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION));
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toFile(uri);
            if (path != null) {
                result.add(new LocalMedia(path, "image/*"));
            }
        }
        if (uris.isEmpty() && pendingCameraFile != null && new File(pendingCameraFile).exists()) {
            result.add(new LocalMedia(pendingCameraFile, "image/jpeg"));
        }
        return result;
    }

    private static String toFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        File copy = new File(appContext.getCacheDir(), "picked_" + System.nanoTime());
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
