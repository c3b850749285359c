/*
 * Logging front end that prefixes each message with the calling file and line, taken from the
 * stack trace of a fresh exception. d, i and e log under one fixed tag only when their constant
 * flag and the runtime switch are both on; db uses its own tag and flag and ignores the switch.
 */
package com.evrebex.util;

import android.util.Log;

/**
 * 工程通用日志打印器，提供统一的输出接口，避免忘记使用 debug 模式编译而打印 LOG
 */
public class LogUtil {

    public static final String DEFAULT_TAG = "MengYouSDK";

    /**
     * Frame 0 is getInformation and frame 1 is d, i or e, so frame 2 is the code that asked to
     * log.
     */
    private static final int STACK_INDEX = 2;
    /**
     * 是否在 debug 模式下输出 logd
     */
    private static final boolean LOGD_DEBUG = true;
    /**
     * 是否在 debug 模式下输出 logi
     */
    private static final boolean LOGI_DEBUG = true;
    /**
     * 是否在 debug 模式下输出 loge
     */
    private static final boolean LOGE_DEBUG = true;
    /**
     * 是否在 debug 模式下输出 db
     */
    private static final boolean LOGDB_DEBUG = false;

    private static String DEBUG = "mydebug";

    /**
     * Runtime on/off switch for d, i and e, changed through setLog and on by default.
     */
    private static boolean mLogAll = true;
    
    public static void d(String message) {
        if (LOGD_DEBUG) {
            if(mLogAll){
                Log.d(DEFAULT_TAG, getInformation(message));
            }
        }
    }

    public static void i(String message) {
        if (LOGI_DEBUG) {
            if(mLogAll){
                Log.i(DEFAULT_TAG, getInformation(message));
            }
        }
    }

    public static void e(String message) {
        if (LOGE_DEBUG) {
            if(mLogAll){
                Log.e(DEFAULT_TAG, getInformation(message));
            }
        }
    }

    private static String getInformation(String message) {
        Exception exception = new Exception();
        // The result reads like "MainActivity.java|42|message".
        return exception.getStackTrace()[STACK_INDEX].getFileName()
                + "|" + exception.getStackTrace()[STACK_INDEX].getLineNumber()
                + "|" + message;
    }

    public static void db(String message) {
        // With this flag false, db logs nothing whatever the runtime switch says.
        if (LOGDB_DEBUG) {
            Exception exception = new Exception();
            // Here the stack is built directly in db, so the caller sits at frame 1 rather than 2.
            String information = exception.getStackTrace()[1].getFileName()
                    + "|" + exception.getStackTrace()[1].getLineNumber()
                    + "|" + message;
            Log.d(DEBUG, information);
        }
    }
    
    public static void setLog(boolean log){
        mLogAll = log;
    }

    public static boolean isLog(){
        return mLogAll;
    }
}
