/*
 * All access goes through get(context), and each setter writes one key with apply().
 */
package com.jalvenex.king.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: the logged-in user ("USER" as JSON, "USER_ID", "token",
 * "LOGIN_STATUS").
 */
public class SharedPreferencesUtil {

    /**
     * Opened in MODE_PRIVATE, so only this app can read it.
     */
    private static final String FILE_NAME = "king";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * apply() writes to disk in the background, but the new value is readable at once from the
     * same preferences.
     */
    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * Throws ClassCastException if the key holds a value of another type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key. Afterwards KingUtils.getCachedUser() gets "" for "USER" and returns null.
     */
    public static void clear(Context context) {
        get(context).edit().clear().apply();
    }
}
