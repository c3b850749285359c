/*
 * Every line goes to android.util.Log under the one tag RenvivexMC. The debug-mode gate is asked
 * of MessageCenterCore on each call, so a change applies from the next line.
 */
package com.renvivex.library.mc.common;

import android.util.Log;

import com.renvivex.library.mc.core.MessageCenterCore;

/**
 * Log utils api: i and e print only in debug mode, fi and fe always.
 */
public class MCLog {
    private static final String TAG = "RenvivexMC";

    private MCLog() {
    }

    public static void i(String msg) {
        if (MessageCenterCore.getDebugMode()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (MessageCenterCore.getDebugMode()) {
            // String.valueOf prints a null message as the text null.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(Throwable e) {
        // Passes the throwable's own message, which may be null, and the throwable itself, so its
        // stack trace is logged too.
        e(e.getMessage(), e);
    }

    public static void e(String msg, Throwable e) {
        if (MessageCenterCore.getDebugMode()) {
            Log.e(TAG, msg, e);
        }
    }

    public static void fi(String msg) {
        Log.i(TAG, msg);
    }

    public static void fe(String msg) {
        Log.e(TAG, msg);
    }
}
