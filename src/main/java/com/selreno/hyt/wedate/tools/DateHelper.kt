/*
 * Turns millisecond timestamps, given as strings or numbers, into display strings: full dates,
 * weekdays, chat times and how-long-ago labels. Every formatter that takes a timestamp first
 * passes it through normalizeTimestamp, which forces the value to 13 digits, so a 10-digit seconds
 * value becomes milliseconds. Most formatters then call parseDate to get a Date at second
 * precision and read calendar fields from it. They pass the normalized string back to
 * formatTimestamp for patterned output. All formatting uses the device's default locale and time
 * zone, and each call builds its own SimpleDateFormat.
 */
package com.selreno.hyt.wedate.tools

import android.text.TextUtils
import com.selreno.hyt.wedate.bean.DayWeekHour
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * @Description: 时间日期格式化工具，需要时继续补充
 */
class DateHelper {

    /**
     * Callers reach these members as DateHelper.formatTimestamp, DateHelper.Companion.x or
     * DateHelper.helper.x.
     */
    companion object {
        @JvmField
        val helper = this

        /**
         * Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK (Sunday = 1 … Saturday = 7) minus
         * one; every weekday lookup below indexes the array that way.
         */
        val WEEK_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        /**
         * 格式化时间
         *
         * @param seconds 时间戳（按13位处理，超出截断，不足在后面添零）
         * @param pattern 时间格式，为空时使用 "yyyy-MM-dd HH:mm:ss"
         * @return 格式化后的时间，seconds为空串时返回空串
         */
        fun formatTimestamp(seconds: String, pattern: String?): String {
            // The empty string returns here and never reaches normalizeTimestamp, which would pad
            // it to thirteen zeros, the epoch.
            if (seconds.isEmpty()) {
                return ""
            }
            val _pattern = if (pattern.isNullOrEmpty()) "yyyy-MM-dd HH:mm:ss" else pattern
            // Example: "1517529600" (10 digits) becomes "1517529600000". A short value such as
            // "123" also becomes "1230000000000", because padding ignores the original unit.
            val _timestamp = normalizeTimestamp(seconds)
            val sdf = SimpleDateFormat(_pattern, Locale.getDefault())
            return sdf.format(Date(_timestamp.toLong()))
        }

        /**
         * 使用指定值及格式解析时间
         *
         * @param timestamp  时间(13位毫秒值)
         * @param pattern    时间格式
         * @return 解析失败时返回null
         */
        private fun parseDate(timestamp: String, pattern: String): Date? {
            // Formats the millisecond value with the pattern and parses that text back, so the
            // Date loses whatever the pattern leaves out. With "yyyy-MM-dd HH:mm:ss" the
            // milliseconds are dropped.
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            val date = sdf.format(java.lang.Long.valueOf(timestamp))
            try {
                return sdf.parse(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * 格式化时间
         *
         * @param ntm 网络时间值，最长为13位，不足13位自动末尾补0至长度为13位，如果长度为10，则自动当做以秒的时间戳处理
         * @return 时间格式为 "2018-02-02 周五 08:08"
         */
        fun formatDateTime(ntm: Long): String {
            // Converts the number to text so it gets the same 13-digit normalization as string
            // inputs.
            val _ntm = normalizeTimestamp(ntm.toString())
            val date = parseDate(_ntm, "yyyy-MM-dd HH:mm:ss")
            val calendar = Calendar.getInstance()
            calendar.time = date
            val _formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(_ntm.toLong()))
            val _formatTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(_ntm.toLong()))
            val week = calendar.get(Calendar.DAY_OF_WEEK) - 1
            return String.format(Locale.getDefault(), "%s %s %s", _formatDate, WEEK_NAMES[week], _formatTime)
        }

        /**
         * 获取当前时间戳，单位为秒
         */
        fun currentSeconds(): Int {
            // Integer division by 1000 drops the milliseconds before the value is narrowed to Int.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        /**
         * 是否相隔达到5分钟（单位秒）
         *
         * @param time1 时间一
         * @param time2 时间二
         */
        fun isAtLeastFiveMinutesApart(time1: Int, time2: Int): Boolean {
            // Only time1 later than time2 can pass, because the difference is truncated to whole
            // minutes. 299 s gives 4 (false), 300 s gives 5 (true), and any negative difference
            // gives false.
            val differ = (time1 - time2).toInt()
            val minute = differ / 60
            return minute >= 5
        }

        /**
         * 与当前时间进行比较，确定是否小于一分钟
         *
         * @param seconds 时间，单位秒
         * @return true表示小于一分钟（包括等于一分钟），false反之
         */
        fun isWithinLastMinute(seconds: Int): Boolean {
            // The whole-minute check below is true for differences under 120 seconds: 119 s gives
            // 1 and 120 s gives 2. A time in the future gives a negative difference and also
            // returns true.
            val differ = (DateHelper.currentSeconds() - seconds).toLong()
            val minute = differ / 60
            return minute < 2
        }

        /**
         * 月和日
         */
        fun formatMonthDay(time: String): String {
            return formatTimestamp(normalizeTimestamp(time), "MM月dd日")
        }

        /**
         * 格式化时间
         *
         * @param ntm 网络时间值
         * @return 时间格式为 "2018-02-02 周五 08:08"
         */
        fun formatDateWithWeekday(ntm: String): String {
            val _ntm = normalizeTimestamp(ntm)
            val date = parseDate(_ntm, "yyyy-MM-dd HH:mm:ss")
            val calendar = Calendar.getInstance()
            calendar.time = date
            val _formatDate = formatTimestamp(_ntm, "yyyy-MM-dd")
            val _formatTime = formatTimestamp(_ntm, "HH:mm")
            val week = calendar.get(Calendar.DAY_OF_WEEK) - 1
            return String.format("%s %s %s", _formatDate, WEEK_NAMES[week], _formatTime)
        }

        /**
         * 月日、周几和具体时间
         */
        fun toDayWeekHour(time: String): DayWeekHour {
            val _ntm = normalizeTimestamp(time)
            val date = parseDate(_ntm, "yyyy-MM-dd HH:mm:ss")
            val calendar = Calendar.getInstance()
            calendar.time = date

            // Day and hour are formatted separately from the same normalized value, while the
            // weekday comes from the calendar built on the second-precision Date.
            val day = formatTimestamp(_ntm, "MM月dd日")
            val hour = formatTimestamp(_ntm, "HH:mm")
            val week = WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1]
            return DayWeekHour(day, week, hour)
        }

        /**
         * 格式化时间，3种时间格式规则
         * 1、同月同一天的消息，显示时间；格式，如10:45
         * 2、同月7天内的消息，显示星期和时间；格式，如周一 10:45
         * 3、同月7天及以上或不同月的消息，显示日期和时间；格式，如2018.07.02 10:32
         *
         * @param ntm 网络时间值
         */
        fun formatChatTime(ntm: String): String {
            val _ntm = normalizeTimestamp(ntm)
            // This Date has second precision, and only its year, month, day, hour, minute and
            // weekday are used below.
            val date = parseDate(_ntm, "yyyy-MM-dd HH:mm:ss")

            //当前时间
            val date2 = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date2
            val _nowYear = calendar.get(Calendar.YEAR)
            val _nowMonth = calendar.get(Calendar.MONTH)
            val _nowDay = calendar.get(Calendar.DAY_OF_MONTH)

            //传入时间与当前时间做比较，格式化时间显示
            val calendar2 = Calendar.getInstance()
            calendar2.time = date
            val _year = calendar2.get(Calendar.YEAR)
            val _month = calendar2.get(Calendar.MONTH)
            val _day = calendar2.get(Calendar.DAY_OF_MONTH)
            val _hour = calendar2.get(Calendar.HOUR_OF_DAY)
            val _minutes = calendar2.get(Calendar.MINUTE)

            // Both the year and the month must match to take this branch.
            if (_year == _nowYear && _month == _nowMonth) {
                return if (_day == _nowDay) {
                    formatHourMinute(_hour, _minutes)
                } else {
                    // The gap is a plain day-of-month difference. With today the 10th, a message
                    // from the 3rd (gap 7) shows the full date, and one from the 4th (gap 6) shows
                    // its weekday. A later day in this month gives a negative gap and also shows
                    // the weekday.
                    if (_nowDay - _day >= 7) {
                        //大于等于7天
                        formatTimestamp(_ntm, "yyyy.MM.dd HH:mm")
                    } else {
                        val week = calendar2.get(Calendar.DAY_OF_WEEK) - 1
                        String.format("%s %s", WEEK_NAMES[week], formatHourMinute(_hour, _minutes))
                    }
                }
            } else {
                // Any other year or month gets the full date, including the previous day when it
                // falls in the prior month.
                return formatTimestamp(_ntm, "yyyy.MM.dd HH:mm")
            }

        }

        /**
         * 格式化时间
         *
         * @param ntm 网络时间值，最长为13位，不足13位自动末尾补0至长度为13位，如果长度为10，则自动当做以秒的时间戳处理
         * @return 当天为 "08:08"，同月的前一天为 "昨天"，同年为 "02月02日"，否则为 "2018年02月02日"
         */
        fun formatRelativeDay(ntm: String): String {
            val _ntm = normalizeTimestamp(ntm)
            val date = parseDate(_ntm, "yyyy-MM-dd HH:mm:ss")

            //当前时间
            val date2 = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date2
            val _nowYear = calendar.get(Calendar.YEAR)
            val _nowMonth = calendar.get(Calendar.MONTH)
            val _nowDay = calendar.get(Calendar.DAY_OF_MONTH)

            val calendar2 = Calendar.getInstance()
            calendar2.time = date
            val _year = calendar2.get(Calendar.YEAR)
            val _month = calendar2.get(Calendar.MONTH)
            val _day = calendar2.get(Calendar.DAY_OF_MONTH)
            val _hour = calendar2.get(Calendar.HOUR_OF_DAY)
            val _minutes = calendar2.get(Calendar.MINUTE)

            val showTime: String
            // Yesterday is recognized only within the same month. With today the 1st, the previous
            // day is in another month and shows as MM月dd日.
            if (_year == _nowYear) {
                if (_month == _nowMonth) {
                    showTime = if (_day == _nowDay) {
                        String.format("%02d:%02d", _hour, _minutes)
                    } else {
                        if (_nowDay - _day == 1) {
                            "昨天"
                        } else {
                            formatTimestamp(_ntm, "MM月dd日")
                        }
                    }
                } else {
                    showTime = formatTimestamp(_ntm, "MM月dd日")
                }
            } else {
                showTime = formatTimestamp(_ntm, "yyyy年MM月dd日")
            }

            return showTime
        }

        /**
         * Zero-pads both parts to two digits, e.g. (9, 5) gives "09:05".
         */
        private fun formatHourMinute(hour: Int, minute: Int): String {
            return String.format("%02d:%02d", hour, minute)
        }

        /**
         * 超过3个月返回3个月前
         */
        fun formatTimeAgo(str: String): String {
            if (TextUtils.isEmpty(str)) {
                return ""
            }
            val times = normalizeTimestamp(str).toLong()

            var time = ""
            val current = System.currentTimeMillis()
            // day and month are Long because day * 30 (2,592,000,000 ms) and month * 3 exceed Int
            // range.
            val day = (1000 * 60 * 60 * 24).toLong()
            val month = day * 30
            // Anything up to one minute old, including times in the future, reads 1分钟前.
            if (current - times <= 1000 * 60) {
                time = "1分钟前"
            } else if (current - times < 1000 * 60 * 60) {//小于一个小时
                time = ((current - times) / (1000 * 60)).toInt().toString() + "分钟前"
            } else if (current - times < day) {//小于一天
                // Quotients truncate. For example, 90 minutes is 5,400,000 ms, which divided by
                // 3,600,000 gives 1, so 1小时前.
                time = ((current - times) / (1000 * 60 * 60)).toInt().toString() + "小时前"
            } else if (current - times < month) {//小于一个月
                time = ((current - times) / day).toInt().toString() + "天前"
            } else if (current - times <= month * 3) {//大于一个月，小于3个月
                time = ((current - times) / month).toInt().toString() + "个月前"
            } else {
                time = "3个月前"
            }
            return time
        }

        /**
         * 时间戳正规化转换为13位，不足在尾部添0
         * @param timestamp 时间戳
         */
        private fun normalizeTimestamp(timestamp:String):String{
            var _timestamp = timestamp
            // Longer values keep only their first 13 characters, so a 16-digit value loses its
            // last three digits. Shorter ones get trailing zeros, which turns 10-digit seconds
            // into milliseconds.
            val flag = 13
            if (_timestamp.length > flag) { // 时间戳最长为13位
                _timestamp = _timestamp.substring(0, 13)
            } else if (_timestamp.length < flag) {
                for (i in _timestamp.length until flag) { // 不足13位时末尾补0
                    _timestamp += "0"
                }
            }
            return _timestamp
        }
    }


}
