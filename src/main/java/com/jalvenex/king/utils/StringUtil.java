package com.jalvenex.king.utils;

public class StringUtil {

    /**
     * Works on any CharSequence; a string of spaces is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Gives "" for null, so the result can be used without a null check.
     */
    public static String checkEmpty(String str) {
        return str == null ? "" : str;
    }
}
