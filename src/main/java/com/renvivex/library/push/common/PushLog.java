package com.renvivex.library.push.common;

import android.util.Log;

import com.renvivex.library.push.core.RenvivexPushCore;

/**
 * Log utils api
 */
public class PushLog {
    /**
     * Default tag for the overloads without a tag argument.
     */
    private static final String TAG = "RenvivexPush";

    private PushLog() {
    }

    //log information to logcat only when debug mode set true
    public static void i(String msg) {
        i(TAG, msg);
    }

    //log error to logcat only when debug mode set true
    public static void e(String msg) {
        e(TAG, msg);
    }

    //log exception stack trace to logcat only when debug mode set true
    public static void e(Throwable e) {
        e(TAG, e);
    }

    //log information to logcat only when debug mode set true
    public static void i(String tag, String msg) {
        // i and e print only in debug mode, while fi and fe always print. Use the f variants for
        // lines that must appear whatever the debug setting.
        if (RenvivexPushCore.getDebugMode()) {
            Log.i(tag, msg);
        }
    }

    //log error to logcat only when debug mode set true
    public static void e(String tag, String msg) {
        if (RenvivexPushCore.getDebugMode()) {
            Log.e(tag, msg);
        }
    }

    //log exception stack trace to logcat only when debug mode set true
    public static void e(String tag, Throwable e) {
        if (RenvivexPushCore.getDebugMode()) {
            // The throwable's message is used as the log text, and its stack trace follows.
            Log.e(tag, e.getMessage(), e);
        }
    }

    //log information to logcat, always print
    public static void fi(String msg) {
        fi(TAG, msg);
    }

    //log error to logcat, always print
    public static void fe(String msg) {
        fe(TAG, msg);
    }

    //log exception stack trace to logcat, always print
    public static void fe(Throwable e) {
        fe(TAG, e);
    }

    //log information to logcat, always print
    public static void fi(String tag, String msg) {
        Log.i(tag, msg);
    }

    //log error to logcat, always print
    public static void fe(String tag, String msg) {
        Log.e(tag, msg);
    }

    //log exception stack trace to logcat, always print
    public static void fe(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

}
