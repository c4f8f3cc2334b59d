/*
 * Static wrappers over android.util.Log; the one-argument forms always use the fixed tag YmnSdk.
 */
package com.renvanex.ymnsdk.util;

import android.util.Log;

/**
 * The SDK's log lines, under the caller's tag or the SDK's own.
 */
public class Logger {
    private static final String TAG = "YmnSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * NotifyPayResultAction logs here under the plug-in's name, one line per request.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
