package com.jalvenex.king.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times; text that does not parse is shown as given.
 */
public class TimeUtil {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Date parse(String time) {
        // Builds a new SimpleDateFormat per call because the class is not thread-safe; parsing
        // with a ParsePosition returns null on failure instead of throwing.
        return time == null ? null : new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time.trim(), new ParsePosition(0));
    }

    /**
     * A start time as "yyyy年MM月dd日 HH:mm".
     */
    public static String convertTime(String time) {
        Date date = parse(time);
        return date == null ? StringUtil.checkEmpty(time) : new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    /**
     * A publish time relative to now: 刚刚, N分钟前, N小时前, N天前, or the date after a month.
     */
    public static String translateTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return StringUtil.checkEmpty(time);
        }
        // Whole minutes, rounded down: 150 minutes gives 2小时前, and a future time gives a negative
        // count, which shows as 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
