/*
 * Posts and cancels chat notifications through the system NotificationManager, using the
 * application context held by APP. showNotification registers the channel on API 26+ and gets a
 * builder from buildNotification. It then attaches the tap intent and the count, and posts under
 * the id narrowed to Int. Sound and vibration follow per-user preferences read from AppPrefs, with
 * keys ending in the current user's uid.
 */
package com.selreno.hyt.wedate.tools

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import com.selreno.hyt.wedate.APP
import com.selreno.hyt.wedate.R

/**
 * @Description: 通知栏
 */
class NotificationUtils {
    companion object NotificationHelper {
        val channelName: CharSequence = "在线聊天"

        fun showNotification(intent: PendingIntent, id: Long, title: String, content: String) {
           // Delegates with a count of 0.
           showNotification(intent,id,title,content,0)
        }
        /**
         *通知栏
         *
         * @param intent  待跳转的intent，直接传入，无需做判断
         * @param id      id用于标记某条消息，id不大于Int.MIN_VALUE时将不显示通知栏
         * @param title
         * @param content
         * @param number  通知上显示的数量
         */
        fun showNotification(intent: PendingIntent, id: Long, title: String, content: String, number:Int) {
            if (id <= Int.MIN_VALUE) return
            val notifyManager = APP.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels only exist from API 26. Creating a channel with an id that
            // already exists is allowed, and the system keeps the user's settings for it. There
            // the channel, not the builder, decides sound and vibration, so it is created with
            // the same per-user choices.
            if (Build.VERSION.SDK_INT >= 26) {
                val channel = NotificationChannel(
                        "com.selreno.hyt.wedate",
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                // The key is "notice_vibrate_" plus the uid, and a missing value defaults to
                // false, which leaves vibration off.
                channel.enableVibration(AppPrefs.getValue("notice_vibrate_" + APP.userInfo?.uid, false) as Boolean)
                // The channel keeps its default sound only when the voice preference is true;
                // otherwise the sound is removed.
                if (!(AppPrefs.getValue("notice_voice_" + APP.userInfo?.uid, false) as Boolean)) channel.setSound(null, null)
                channel.lightColor = Color.RED
                channel.setShowBadge(true)
                notifyManager.createNotificationChannel(channel)
            }
            val build = buildNotification(title, content)
            build.setContentIntent(intent)

            build.setAutoCancel(true)
            val notification = build.build()
            notification.number = number
            // toInt() keeps the low 32 bits, so 4294967297 (2^32 + 1) posts as id 1 and replaces
            // any notification already under 1.
            notifyManager.notify(id.toInt(), notification)
        }


        /**
         * 通知栏
         *
         * @param title
         * @param message
         */
        @Suppress("DEPRECATION")
        private fun buildNotification(title: String?, message: String?): NotificationCompat.Builder {
            val context = APP.context!!
            // This channel id must equal the one created in showNotification, because on API 26+
            // the notification is routed through that channel.
            val build = NotificationCompat.Builder(context, "com.selreno.hyt.wedate")
            build.setShowWhen(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                build.setSmallIcon(R.drawable.notify_logo)
                build.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            } else {
                // Before Lollipop the app's own icon serves as the small icon.
                build.setSmallIcon(APP.context!!.applicationInfo.icon)
            }
            build.setLargeIcon(BitmapFactory.decodeResource((APP.context!!.resources), R.mipmap.ic_launcher))
            if (!TextUtils.isEmpty(title)) {
                build.setContentTitle(title)
            }
            if (!TextUtils.isEmpty(message)) {
                build.setContentText(message)
                build.setTicker(message)
            }
            build.setWhen(System.currentTimeMillis())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                build.setPriority(NotificationCompat.PRIORITY_HIGH)
            } else {
                build.setPriority(Notification.PRIORITY_MAX)
            }
            val noticeSoundOpen = AppPrefs.getValue("notice_voice_" + APP.userInfo?.uid, false) as Boolean

            if (noticeSoundOpen) {
                // The sound is the raw resource noticesound, addressed by an android.resource URI;
                // on API 26+ the channel's sound is used instead.
                build.setSound(Uri.parse("android.resource://" + APP.context?.packageName + "/" + R.raw.noticesound))
            }

            val noticeVibrateOpen = AppPrefs.getValue("notice_vibrate_" + APP.userInfo?.uid, false) as Boolean

            if (noticeVibrateOpen) {
                // The pattern alternates wait and vibrate durations in ms: wait 60, vibrate 200,
                // pause 100, vibrate 200.
                build.setVibrate(longArrayOf(60, 200, 100, 200))
            }

            // Blue light, 1 s on and 1 s off; on API 26+ the channel's red light is used instead.
            build.setLights(Color.BLUE, 1000, 1000)
            return build
        }


        /**
         * 取消指定通知栏
         *
         * @param id
         */
        fun cancelNotification(id: Long) {
            val notifyManager = APP.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uses the same Long-to-Int narrowing as showNotification, so passing the same id
            // cancels that notification.
            notifyManager.cancel(id.toInt())
        }

        /**
         * 取消所有通知栏
         */
        fun cancelAllNotifications() {
            val notifyManager = APP.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notifyManager.cancelAll()
        }

    }
}
