package com.selreno.hyt.wedate.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text helpers of the lists and dialogs. Times are server times in seconds.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** The time (seconds) in the given SimpleDateFormat pattern. */
    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** The date text read with the pattern, as seconds (the picked birthday, "yyyy-MM-dd ..."); 0 if it doesn't parse. */
    public static long date2TimeStamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Whole years from the birthday (seconds) to today; 0 for a birthday in the future. */
    public static int getAge(int birthdaySeconds) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthdaySeconds * 1000L);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Keeps only letters, digits and Chinese characters of a name being typed. */
    public static String filter(String input) {
        return input.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
    }

    /** The index letter of a name: the first letter of its pinyin, upper-cased, or "#" when it is no letter. */
    public static String getFirstLetter(String name) {
        String pinyin = DataConverter.normalizeName(name);
        if (pinyin.isEmpty() || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            return "#";
        }
        return pinyin.substring(0, 1);
    }
}
