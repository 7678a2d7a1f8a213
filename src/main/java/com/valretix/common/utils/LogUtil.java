package com.valretix.common.utils;

import android.util.Log;

/**
 * Log wrapper of the SDK. Calls without a tag use the SDK's own tag.
 */
public class LogUtil {
    private static final String TAG = "ValretixAds";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
