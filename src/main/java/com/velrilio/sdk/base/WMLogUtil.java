package com.velrilio.sdk.base;

import android.util.Log;

public class WMLogUtil {

    public static final String TAG = "WindMillSDK";

    public static boolean isEnableLog;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isEnableLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void dd(String tag, String msg) {
        if (isEnableLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isEnableLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
