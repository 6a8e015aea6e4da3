/*
 * True on API level 16 (Jelly Bean) and above.
 */
package com.jalvenex.king.utils;

import android.os.Build;

public class VersionUtils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
