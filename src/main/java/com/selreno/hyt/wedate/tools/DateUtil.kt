package com.selreno.hyt.wedate.tools

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date helpers of the registration and meetup screens; date texts are in SimpleDateFormat patterns.
 */
class DateUtil {

    object DateUtils {

        /** The date text (as the pickers give it, "yyyy-MM-dd HH:mm") in the given pattern; "" for none. */
        @JvmStatic
        fun format(date: String?, pattern: String): String {
            if (date.isNullOrEmpty()) {
                return ""
            }
            val sdf = SimpleDateFormat(pattern, Locale.CHINA)
            return sdf.format(sdf.parse(date))
        }

        /** The date text read with the pattern, as seconds; 0 for none. */
        @JvmStatic
        fun toTimestamp(date: String?, pattern: String): Long {
            if (date.isNullOrEmpty()) {
                return 0
            }
            return SimpleDateFormat(pattern, Locale.CHINA).parse(date).time / 1000
        }
    }
}
