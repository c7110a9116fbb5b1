package com.selreno.hyt.wedate.tools;

import android.os.Build;

/**
 * Which vendor push service and badge style fit this device, by its maker.
 */
public class PushChannelConfig {

    private static boolean isMaker(String... makers) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        for (String m : makers) {
            if (maker.equalsIgnoreCase(m)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuaweiEnabled() {
        return isMaker("huawei", "honor");
    }

    public static boolean isXiaomiEnabled() {
        return isMaker("xiaomi");
    }

    public static boolean isMeizuEnabled() {
        return isMaker("meizu");
    }

    public static boolean isVivoEnabled() {
        return isMaker("vivo");
    }

    public static boolean isOppoEnabled() {
        return isMaker("oppo");
    }

    /** Huawei launchers take the badge count through their own provider. */
    public static boolean useHuaweiBadge() {
        return isHuaweiEnabled();
    }

    /** Xiaomi launchers show the badge from the notification. */
    public static boolean useNotificationBadge() {
        return isXiaomiEnabled();
    }
}
