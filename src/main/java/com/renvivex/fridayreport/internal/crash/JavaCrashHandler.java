/*
 * Installed as an uncaught exception handler, this singleton records the crash through
 * FridayAnalyzeAgent before passing the exception to the handler it replaced.
 */
package com.renvivex.fridayreport.internal.crash;

import com.renvivex.fridayreport.EventDefine;
import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught exception handler: records the crash as JAVA_CRASH, closes the open page, then hands
 * the exception on to the handler that was the default before this one was made.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile JavaCrashHandler sInstance;

    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    private JavaCrashHandler() {
        // Captured once at construction, so the instance must be built before it is installed as
        // default.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static JavaCrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (JavaCrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new JavaCrashHandler();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            FridayAnalyzeAgent.onError(EventDefine.CrashType.JAVA_CRASH, stack.toString());
            // Called after onError so the crash is recorded first.
            FridayAnalyzeAgent.onKillProcess();
        } catch (Throwable e) {
            LogUtil.e("uncaughtException", e);
        } finally {
            // The != this check stops endless recursion when this instance was already the default
            // at construction; with no previous handler nothing further is called.
            if (mPreviousHandler != null && mPreviousHandler != this) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
