package com.selreno.hyt.wedate;

/**
 * Patterns shared by the screens.
 */
public class AppConstants {

    /** A picture given as a server file id (no scheme, not a local path), to be turned into a download URL. */
    public static final String IMAGE_PATH_PATTERN = "^(?!https?://)(?!/)\\S+$";
}
