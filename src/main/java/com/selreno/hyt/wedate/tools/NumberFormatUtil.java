package com.selreno.hyt.wedate.tools;

import java.util.Locale;

/**
 * Short display of counts: below 10000 as they are, above in units of 万 with one decimal.
 */
public class NumberFormatUtil {

    public static String formatNumber(String number) {
        long value;
        try {
            value = Long.parseLong(number);
        } catch (NumberFormatException e) {
            return number;
        }
        if (value < 10000L) {
            return String.valueOf(value);
        }
        return String.format(Locale.getDefault(), "%.1f万", value / 10000.0);
    }
}
