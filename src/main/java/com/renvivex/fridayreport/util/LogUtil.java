/*
 * A static switch that gates debug, info and warning output under one tag; error output ignores
 * it.
 */
package com.renvivex.fridayreport.util;

import android.util.Log;

/**
 * The SDK's log: debug, info and warning lines only while logging is on (AnalyzeConfig.setLog);
 * errors always.
 */
public class LogUtil {

    private static final String TAG = "FridayReport";

    /**
     * Off by default, so only errors print until setLog(true).
     */
    private static boolean sIsLog = false;

    private LogUtil() {
    }

    public static void setLog(boolean isLog) {
        sIsLog = isLog;
    }

    public static boolean isLog() {
        return sIsLog;
    }

    public static void d(String message) {
        if (sIsLog) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (sIsLog) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        if (sIsLog) {
            Log.w(TAG, message);
        }
    }

    public static void w(String message, Throwable throwable) {
        if (sIsLog) {
            Log.w(TAG, message, throwable);
        }
    }

    /**
     * Errors print whatever setLog says.
     */
    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
