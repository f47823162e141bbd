/*
 * Helpers for "HH:mm" clock times: the current time, and an ordering by minutes since midnight.
 */
package com.dorvonix.mys.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrHourMin() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * 比较两个 "HH:mm" 时间：a 晚于 b 返回 1，相同返回 2，a 早于 b 返回 3
     */
    public static int timeCompare(String a, String b) {
        // For example, "09:05" against "08:30" compares 545 with 510, giving 1.
        int c = Integer.compare(minutes(a), minutes(b));
        return c > 0 ? 1 : c == 0 ? 2 : 3;
    }

    private static int minutes(String hourMin) {
        // Surrounding spaces are trimmed and one-digit parts such as "9:5" parse, but text without
        // a colon throws when parts[1] is read.
        String[] parts = hourMin.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
