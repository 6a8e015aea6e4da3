/*
 * Device helpers for the SDK. loadLibrary loads a native library and only logs a failure. getM2
 * builds a device fingerprint by hashing one concatenated string made of a device id (IMEI or
 * Wi-Fi MAC), the Android id and the serial number. getM2 catches any Throwable and then returns
 * an empty string, so callers must accept "" as a result.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SDKUtils {
    private static final String DEFAULT = "default";

    /**
     * A failed load, such as an UnsatisfiedLinkError, is swallowed and logged only when
     * Logger.LOG_ENABLE is on. The error then shows up later, when a native method of that library
     * is first called.
     */
    public static void loadLibrary(String libName) {
        try {
            if (Logger.LOG_ENABLE) Logger.e("loadLibrary", "loadLibrary : " + libName);
            System.loadLibrary(libName);
        } catch (Throwable tw) {
            if (Logger.LOG_ENABLE) Logger.e("loadLibrary", "loadLibrary :" + tw.getMessage());
        }
    }

    /**
     * 获取设备的M2.
     *
     * @param context the context
     * @return the m2
     */
    public static String getM2(Context context) {
        String M2 = "";
        try {
            // A null part is appended as the text "null". For example, IMEI "123", a null Android
            // id and an empty serial hash the string "123null".
            M2 = MD5.encryptMD5(getDeviceId1(context) + getAndroidId(context) + getSerialNo());
        } catch (Throwable tw) {
        }
        return M2;
    }


    /**
     * 获取Imei或者 wifi mac地址
     * 用于计算M2 ,失败时赋默认值"default"
     *
     * @param context the Context
     * @return the Imei or wifi mac
     */
    public static String getDeviceId1(Context context) {
        String deviceId = null;
        if (context != null) {
            deviceId = getImei(context);
            // Falls back to the Wi-Fi MAC only when the IMEI is null or empty, since
            // TextUtils.isEmpty treats both alike; if both are empty, the result is "default".
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getWifiMac(context);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DEFAULT;
        }
        return deviceId;
    }

    /**
     * 获取手机imei
     *
     * @param context the Context
     * @return the Imei
     */
    public static String getImei(Context context) {
        String imei = null;
        if (context != null) {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                try {
                    // getDeviceId throws SecurityException when the phone-state permission is
                    // missing; the catch leaves imei null, which makes getDeviceId1 fall back to
                    // the MAC.
                    imei = tel.getDeviceId();
                } catch (Exception e) {
                }
            }
        }
        return imei;
    }

    /**
     * 获取手机wifi mac地址，如果wifi关闭了，有时候获取不到
     *
     * @param context the Context
     * @return wifi mac
     */
    public static String getWifiMac(Context context) {
        String wifiMac = null;
        if (context != null) {
            // Error is caught as well as Exception, so even an Error from the Wi-Fi service
            // returns null instead of propagating.
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        wifiMac = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception e) {
            } catch (Error e1) {
            }
        }
        return wifiMac;
    }

    /**
     * 获取AndroidId.
     *
     * @param context
     * @return the androidId
     */
    public static String getAndroidId(Context context) {
        // This lookup neither checks context for null nor catches anything, so a null context
        // throws here. When the call comes through getM2, its catch turns that into an empty M2.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerialNo() {
        String serialNo = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Reflection reaches SystemProperties, which the public SDK does not expose. The Class
            // object passed as receiver is ignored because the method is static, and any failure
            // leaves the result as "".
            serialNo = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serialNo;
    }

}
