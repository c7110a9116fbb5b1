// Stand-in for PictureSelector's ScreenUtils (com.luck.picture.lib, not served by Maven Central): the screen's size.
package com.luck.picture.lib.tools;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
