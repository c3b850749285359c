/*
 * Catches uncaught exceptions, reports them for analytics, and then ends the process. getInstance
 * returns null for a null context; otherwise it creates the one instance under a lock and stores
 * the application context. uncaughtException turns the throwable into text, sends it through
 * MengYouAnalyzeAgent.onError and onKillProcess, logs it, and kills the process even if reporting
 * throws.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.util.Log;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sCrashHandler = null;

    private static Context sContext;

    private CrashHandler() {

    }

    public static CrashHandler getInstance(Context context) {

        if (context == null) {
            LogUtil.e("CrashHandler Context==null");
            return null;
        }

        if (sCrashHandler == null) {

            // The second null check inside the lock keeps two threads that both saw null from
            // creating two instances.
            synchronized (CrashHandler.class) {

                if (sCrashHandler == null) {
                    sCrashHandler = new CrashHandler();
                    // Storing the application context lets the static field outlive any Activity,
                    // and only the first non-null context is kept.
                    sContext = context.getApplicationContext();
                }
            }
        }

        return sCrashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {

            MengYouAnalyzeAgent.onError(ExceptionUtil.exceptionToStr(ex));
            MengYouAnalyzeAgent.onKillProcess(sContext);
            Log.e("System.err", ExceptionUtil.exceptionToStr(ex));

        } finally {

            // Runs in finally so the process ends even if onError, onKillProcess or logging
            // throws.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
