/*
 * Builds storage locations for media files, saves bitmaps as JPEG, and maps image URLs to cache
 * file names. The video, voice, picture and city folders sit in the app's internal files
 * directory, under a uid subfolder when APP reports a logged-in user and directly under it
 * otherwise. Each folder is created on demand, and null is returned if it cannot be created.
 * saveBitmap(String, Bitmap) writes to a folder on external storage whose path is cached in static
 * fields. resolveUrl prefixes relative paths with Constants.cdnUrl, buildFileName names a cached
 * copy by the MD5 of its URL, and isPathFree checks whether such a copy already exists.
 */
package com.selreno.hyt.wedate.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.selreno.hyt.wedate.APP;
import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.bean.chatitem.ChatPicBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import www.dittor.chat.Pbct;

public class MediaFileUtils
{
    /**
     * Overwritten by every call to saveBitmap(String, Bitmap).
     */
    private static String folderName = "WoYue";
    /**
     * An empty value means the folder has not been resolved yet or the last attempt failed.
     */
    private static String cachedAppDir = "";
    /**
     * Read once, when the class is loaded.
     */
    private static final File externalDir = Environment.getExternalStorageDirectory();

    /**
     * mkdir creates only the last path level, so the external storage root must already exist. On
     * failure the cache is reset to "" so the next call tries again.
     */
    private static String getAppDir()
    {
        if (!cachedAppDir.equals(""))
        {
            return cachedAppDir;
        }
        else
        {
            cachedAppDir = externalDir.getAbsolutePath() + File.separator + folderName;
            File file = new File(cachedAppDir);

            if (!file.exists())
            {
                if (file.mkdir())
                {
                    return cachedAppDir;
                }
            }
            else
            {
                return cachedAppDir;
            }

            cachedAppDir = "";
            return "";
        }
    }

    /**
     * The file is named picture_<current millis>.jpg. The path is returned on success and "" on an
     * I/O error.
     */
    public static String saveBitmap(String dir, Bitmap bitmap)
    {
        folderName = dir;
        String appDir = getAppDir();

        long current = System.currentTimeMillis();
        String path = appDir + File.separator + "picture_" + current + ".jpg";

        try (FileOutputStream fos = new FileOutputStream(path);
             BufferedOutputStream bos = new BufferedOutputStream(fos))
        {
            // Writes JPEG at quality 100. Flushing before close makes the buffered bytes reach the
            // file before the path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return path;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same as the other overload, but the file goes to the per-user picture folder from
     * getPictureDir.
     */
    public static String saveBitmap(Context context, Bitmap bitmap)
    {
        String appDir = getPictureDir(context);

        long current = System.currentTimeMillis();
        String path = appDir + File.separator + "picture_" + current + ".jpg";

        try (FileOutputStream fos = new FileOutputStream(path);
             BufferedOutputStream bos = new BufferedOutputStream(fos))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return path;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean deleteFile(String path)
    {
        File file = new File(path);
        // isFile is false for a missing path or a directory, so directories are never deleted and
        // false is returned.
        return file.isFile() && file.exists() && file.delete();
    }

    public static boolean isHttpUrl(String url)
    {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static String buildFileName(String url)
    {
        int index = url.lastIndexOf(".");
        String ext = index != -1 ? url.substring(index) : "";
        return String.format(Locale.getDefault(), "%s%s", Md5Utils.md5(url), ext);
    }

    /**
     * Null or empty gives "". A relative path such as "img/a.png" is joined to Constants.cdnUrl
     * with no separator added. Absolute http or https URLs are returned unchanged.
     */
    public static String resolveUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }
        else
        {
            if (!isHttpUrl(url))
            {
                return String.format(Locale.getDefault(), "%s%s", Constants.cdnUrl, url);
            }
            else
            {
                return url;
            }
        }
    }

    public static boolean isPathFree(String cacheDir, String url)
    {
        File file = new File(url);

        if (file.exists())
        {
            return false;
        }
        else
        {
            if (isHttpUrl(url))
            {
                String fileName = buildFileName(url);
                String path = String.format(Locale.getDefault(), "%s%s", cacheDir, fileName);
                file = new File(path);
                return !file.exists();
            }
            else
            {
                if (!url.startsWith(cacheDir))
                {
                    String path = String.format(Locale.getDefault(), "%s%s", cacheDir, url);
                    file = new File(path);
                }
                return !file.exists();
            }
        }
    }

    public static boolean isGifFile(String path)
    {
        // The lowercase check also catches mixed case such as ".Gif".
        return path.endsWith(".gif") || path.endsWith(".GIF") || path.toLowerCase().endsWith(".gif");
    }

    public static boolean isLongPicture(ChatPicBean picture)
    {
        if (picture != null)
        {
            int w = picture.getPw();
            int h = picture.getPh();
            // A 100x301 picture counts as long and a 100x300 picture does not. A null picture is
            // never long.
            return h > 3 * w;
        }
        else
        {
            return false;
        }
    }

    /**
     * The result depends on login state at call time, so a path taken before login differs from
     * one taken after. mkdirs also creates missing parents. getVoiceDir, getPictureDir and
     * getCityDir follow the same pattern.
     */
    public static String getVideoDir(Context context)
    {
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

        if (userInfo == null)
        {
            String videoFileDir = context.getFilesDir()
                    .getPath() + File.separator + "video";
            File videoDir = new File(videoFileDir);

            if (!videoDir.exists())
            {
                return videoDir.mkdirs() ? videoFileDir : null;
            }

            return videoFileDir;
        }
        else
        {
            String videoFileDir = context.getFilesDir()
                    .getPath() + File.separator + userInfo.getUid() + File.separator + "video";
            File videoDir = new File(videoFileDir);

            if (!videoDir.exists())
            {
                return videoDir.mkdirs() ? videoFileDir : null;
            }

            return videoFileDir;
        }
    }

    public static String getVoiceDir(Context context)
    {
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

        if (userInfo == null)
        {
            String voiceFileDir = context.getFilesDir()
                    .getPath() + File.separator + "voice";
            File voiceDir = new File(voiceFileDir);

            if (!voiceDir.exists())
            {
                return voiceDir.mkdirs() ? voiceFileDir : null;
            }

            return voiceFileDir;
        }
        else
        {
            String voiceFileDir = context.getFilesDir()
                    .getPath() + File.separator + userInfo.getUid() + File.separator + "voice";
            File voiceDir = new File(voiceFileDir);

            if (!voiceDir.exists())
            {
                return voiceDir.mkdirs() ? voiceFileDir : null;
            }

            return voiceFileDir;
        }
    }

    public static String getPictureDir(Context context)
    {
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

        if (userInfo == null)
        {
            String pictureFileDir = context.getFilesDir()
                    .getPath() + File.separator + "picture";
            File pictureDir = new File(pictureFileDir);

            if (!pictureDir.exists())
            {
                return pictureDir.mkdirs() ? pictureFileDir : null;
            }

            return pictureFileDir;
        }
        else
        {
            String pictureFileDir = context.getFilesDir()
                    .getPath() + File.separator + userInfo.getUid() + File.separator + "picture";
            File pictureDir = new File(pictureFileDir);

            if (!pictureDir.exists())
            {
                return pictureDir.mkdirs() ? pictureFileDir : null;
            }

            return pictureFileDir;
        }
    }

    /**
     * The view is laid out at the requested size, measured at exactly that size, and laid out
     * again at its measured size, so a view that was never attached still has bounds to draw. The
     * copy is made before the drawing cache is disabled, because disabling it releases the cached
     * bitmap. Returns null when no cache bitmap could be built.
     */
    public static Bitmap captureView(View v, int width, int height)
    {
        // make sure the view has been properly sized
        v.layout(0, 0, width, height);

        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        // force draw the view
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);

        Bitmap bitmap = v.getDrawingCache();

        if (bitmap != null)
        {
            Bitmap b = Bitmap.createBitmap(bitmap);
            v.setDrawingCacheEnabled(false);
            return b;
        }
        else
        {
            return null;
        }
    }

    /**
     * Same pattern as getVideoDir, with a "city" folder.
     */
    public static String getCityDir(Context context)
    {
        Pbct.UserInfo userInfo = APP.Companion.getUserInfo();

        if (userInfo == null)
        {
            String cityFileDir = context.getFilesDir()
                    .getPath() + File.separator + "city";
            File cityDir = new File(cityFileDir);

            if (!cityDir.exists())
            {
                return cityDir.mkdirs() ? cityFileDir : null;
            }

            return cityFileDir;
        }
        else
        {
            String cityFileDir = context.getFilesDir()
                    .getPath() + File.separator + userInfo.getUid() + File.separator + "city";
            File cityDir = new File(cityFileDir);

            if (!cityDir.exists())
            {
                return cityDir.mkdirs() ? cityFileDir : null;
            }

            return cityFileDir;
        }
    }
}
