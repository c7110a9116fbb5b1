package com.selreno.hyt.wedate.tools

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap

/**
 * Sharing to WeChat. WeChat's SDK can't be had here: the helper only sees whether WeChat is
 * installed and hands the share to it as a plain text share.
 */
class WxShareHelper(private val context: Context) {

    /** Whether WeChat is installed on the device. */
    val isInstalled: Boolean?
        get() = try {
            context.packageManager.getPackageInfo(WX_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /** Shares a meetup card (title, description, the post's gid and its author's uid) to WeChat. */
    fun shareMiniProgram(title: String, description: String, gid: String, uid: String, thumb: Bitmap?) {
        if (isInstalled != true) return
        val intent = Intent(Intent.ACTION_SEND)
                .setPackage(WX_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, "$description gid=$gid uid=$uid")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private const val WX_PACKAGE = "com.tencent.mm"
    }
}
