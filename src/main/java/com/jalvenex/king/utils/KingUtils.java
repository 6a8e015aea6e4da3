package com.jalvenex.king.utils;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.jalvenex.king.KingApplication;
import com.jalvenex.king.entity.GameStatus;
import com.jalvenex.king.entity.User;

public class KingUtils {

    @Nullable
    public static GameStatus getGameStatusByCode(int code) {
        for (GameStatus status : GameStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return null;
    }

    /**
     * The logged-in user kept under "USER", or null when nobody is logged in.
     */
    @Nullable
    public static User getCachedUser() {
        // An absent or empty entry means nobody is logged in; KingApplication must already have
        // set the context.
        String json = SharedPreferencesUtil.getString(KingApplication.getContext(), "USER", "");
        return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3 to 9.
     */
    public static boolean isValidPhone(String phone) {
        // matches() needs the whole string to fit: 13812345678 passes, while 12812345678 and any
        // 12-digit number fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isValidSmsCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /**
     * The entry of the string array for code, where the first entry stands for offset; "" when
     * the code is outside the array.
     */
    public static String getCodeName(Context context, @ArrayRes int array, int code, int offset) {
        String[] names = context.getResources().getStringArray(array);
        // For example, with offset 1, code 1 gives the first entry and code 0 gives "".
        int index = code - offset;
        return index >= 0 && index < names.length ? names[index] : "";
    }
}
