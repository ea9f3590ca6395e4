/*
 * Writes debug, error and verbose messages to Android's log, all under the single tag "LogUtil".
 */
package com.zenmerel.boan.pub;

import android.util.Log;

/**
 * 日志工具.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
