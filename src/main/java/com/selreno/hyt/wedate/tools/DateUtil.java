package com.selreno.hyt.wedate.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the meetup screens. Times are server times in seconds.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /** The start of the window around a meetup time: the time less the given minutes. */
    public static long getFirstHalf(long seconds, int minutes) {
        return seconds - minutes * 60L;
    }

    /** The end of the window around a meetup time: the time plus the given minutes. */
    public static long getAfterHalf(long seconds, int minutes) {
        return seconds + minutes * 60L;
    }

    /** The time (seconds) in the pattern. */
    public static String format(int seconds, String pattern) {
        return DateUtils.formatDate((long) seconds, pattern);
    }

    /** The weekday of the date, e.g. "周一". */
    public static String format(Date date) {
        return DateUtils.getWeekDay(date);
    }

    /** A deadline (seconds) as "MM月dd日 HH:mm". */
    public static String formatDate(int seconds) {
        return DateUtils.formatDate((long) seconds, "MM月dd日 HH:mm");
    }

    public static boolean isToday(int seconds) {
        return DateUtils.isToday((long) seconds);
    }

    /** Whole years from the birthday (seconds) to today. */
    public static int ageOf(int birthdaySeconds) {
        return com.selreno.hyt.wedate.tools.DateUtils.getAge(birthdaySeconds);
    }

    public static final class DateUtils {
        private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        private DateUtils() {
        }

        public static int subtractMinutes(int seconds, int minutes) {
            return seconds - minutes * 60;
        }

        public static int addMinutes(int seconds, int minutes) {
            return seconds + minutes * 60;
        }

        /** The weekday of the date, e.g. "周一". */
        public static String getWeekDay(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }

        public static String getWeek(Date date) {
            return getWeekDay(date);
        }

        /** The date text in the pattern as seconds since the epoch; 0 if it doesn't parse. */
        public static long dateToTimestamp(String date, String pattern) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000;
            } catch (ParseException e) {
                return 0;
            }
        }

        /** The date text (as the pickers give it, "yyyy-MM-dd HH:mm") in the given pattern; "" for none. */
        public static String format(String date, String pattern) {
            if (date == null || date.isEmpty()) {
                return "";
            }
            return formatDate(dateToTimestamp(date, "yyyy-MM-dd HH:mm"), pattern);
        }

        /** The date text read with the pattern, as seconds; 0 for none. */
        public static long toTimestamp(String date, String pattern) {
            return date == null || date.isEmpty() ? 0 : dateToTimestamp(date, pattern);
        }

        public static String formatDate(long seconds, String pattern) {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
        }

        public static String formatTime(long seconds, String pattern) {
            return formatDate(seconds, pattern);
        }

        public static boolean isToday(long seconds) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(seconds * 1000);
            Calendar now = Calendar.getInstance();
            return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        }

        /** How long ago the time was: "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
        public static String formatRelativeTime(long seconds) {
            long ago = System.currentTimeMillis() / 1000 - seconds;
            if (ago < 60) {
                return "刚刚";
            } else if (ago < 3600) {
                return ago / 60 + "分钟前";
            } else if (ago < 86400) {
                return ago / 3600 + "小时前";
            } else if (ago < 86400 * 30) {
                return ago / 86400 + "天前";
            }
            return formatDate(seconds, "yyyy-MM-dd");
        }

        public static String formatDate(int seconds, String pattern) {
            return formatDate((long) seconds, pattern);
        }

        /** The time (seconds) as "HH:mm". */
        public static String formatTime(int seconds) {
            return formatDate((long) seconds, "HH:mm");
        }

        public static boolean isToday(int seconds) {
            return isToday((long) seconds);
        }

        public static String formatWeekday(Date date) {
            return getWeekDay(date);
        }

        public static int getAge(int birthdaySeconds) {
            return com.selreno.hyt.wedate.tools.DateUtils.getAge(birthdaySeconds);
        }

        public static int getAge(long birthdaySeconds) {
            return com.selreno.hyt.wedate.tools.DateUtils.getAge((int) birthdaySeconds);
        }
    }
}
