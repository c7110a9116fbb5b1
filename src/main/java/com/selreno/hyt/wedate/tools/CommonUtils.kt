/*
 * Collects helpers reached through the companion object: device identity strings, regex input
 * checks, URL handling, feedback through vibration, sound and a custom centered toast, an
 * app-market intent, a coordinate offset and query-string parsing. The methods share no state. The
 * ones that read APP.context or call AudioPlayer depend on those being set up beforehand.
 */
package com.selreno.hyt.wedate.tools

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.view.custom.recorder.AudioPlayer
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.regex.Pattern
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CommonUtils {
    companion object {

        fun getDeviceName(): String {
            return String.format("%s %s", Build.BRAND, Build.MODEL)
        }

        fun isMobileNumber(input: CharSequence): Boolean {
            // Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by
            // eight digits. For example, "13812345678" matches as "138" plus "12345678". The ^ and
            // $ anchors make any extra or missing digit fail.
            return matchesPattern("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[8,9]))\\d{8}$", input)
        }

        private fun matchesPattern(pattern: String, s: CharSequence?): Boolean {
            // Null or empty input returns false before the regex runs, and Pattern.matches
            // requires the whole sequence to match.
            return s != null && s.isNotEmpty() && Pattern.matches(pattern, s)
        }

        // 获取当前设备id
        fun getDeviceId(): String {
            // The Android ID is passed through Md5Utils, so callers get its digest rather than the
            // raw value.
            return Md5Utils.md5(Settings.Secure.getString(APP.context?.contentResolver, Settings.Secure.ANDROID_ID))
        }

        fun isDigitsOnly(str: String): Boolean {
            // The * quantifier lets an empty string match, so "" returns true, while signs, spaces
            // and decimal points return false.
            val pattern = Pattern.compile("[0-9]*")
            val isNum = pattern.matcher(str)
            return isNum.matches()
        }

        fun toDownloadUrl(str: String): String {
            // Absolute http and https links pass through unchanged; anything else, such as a
            // relative path, is resolved by MediaFileUtils.
            return if (str.startsWith("http://") || str.startsWith("https://")) str else MediaFileUtils.resolveUrl(str)
        }

        /**
         * 判断pkName是否安装了
         */
        fun isPackageInstalled(context: Context, pkName: String): Boolean {
            if (TextUtils.isEmpty(pkName)) return false

            // Scans every installed package in a linear search; flags 0 asks for no extra package
            // details.
            val packages = context.packageManager.getInstalledPackages(0)

            if (packages == null || packages.isEmpty()) return false

            for (each in packages) {
                if (each.packageName == pkName) return true
            }

            return false
        }

        fun vibrate2(context: Context) {
            // The pattern below plays once, because a repeat index of -1 turns off looping.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            // 等待60ms - 震动200ms - 停止100ms - 再震动200ms
            vibrator.vibrate(longArrayOf(60, 200, 100, 200), -1)
        }

        fun playNoticeSound() {
            // Returns early while any clip is playing, so a new notice never interrupts or
            // overlaps the current one.
            if (AudioPlayer.isPlaying()) return

            // The android.resource URI combines the app package name with the raw resource id of
            // noticesound.
            AudioPlayer.playUri(APP.context, Uri.parse("android.resource://${APP.context?.packageName}/${R.raw.noticesound}"))
        }

        fun showToast(context: Context, str: String, duration: Int) {

            // The layout must contain a TextView with id message, and the toast shows this custom
            // view instead of the default one.
            val toast_layout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null)

            val tv: TextView = toast_layout.findViewById(R.id.message)
            tv.text = str

            val toast = Toast(context)
            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
            toast.duration = duration
            toast.view = toast_layout

            toast.show()
        }

        fun showToastRes(context: Context, @StringRes rid: Int, duration: Int) {

            val text = context.getString(rid)

            showToast(context, text, duration)
        }

        fun buildMarketIntent(context: Context): Intent {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        fun transformCoordinate(longitude: Double, latitude: Double): DoubleArray {
            var mLat: Double
            var mLon: Double
            val pi = 52.35987755982988
            // Converts the point to polar form and nudges the radius by a sine term of the
            // latitude and the angle by a cosine term of the longitude. It then goes back to
            // Cartesian form and shifts by fixed offsets. The result is ordered longitude first,
            // latitude second.
            val z = sqrt(longitude * longitude + latitude * latitude) + 0.00002 * sin(latitude * pi)
            val theta = atan2(latitude, longitude) + 0.000003 * cos(longitude * pi)
            mLon = z * cos(theta)
            mLat = z * sin(theta)
            mLon += 0.0065
            mLat += 0.006
            return doubleArrayOf(mLon, mLat)
        }

        /**
         * A string that is no URL, such as one without a scheme, has no parameters. Pairs lacking
         * exactly one '=' ("flag", "a=", "a=1=2") are skipped, values are not URL-decoded, and
         * later keys overwrite earlier ones.
         */
        fun parseQueryParams(text: String, map: HashMap<String, String>) {
            if (text.isEmpty()) return

            // A MalformedURLException, for example for text with no scheme, yields null, so the
            // method returns without touching the map.
            val s: String? = try { URL(text).query } catch (e: MalformedURLException) { null }

            if (s == null || TextUtils.isEmpty(s)) return

            val pairs = s.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            pairs.forEach { v: String ->
                val pair = v.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size != 2) return@forEach

                map[pair[0]] = pair[1]
            }
        }
    }
}
