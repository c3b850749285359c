/*
 * Static entry point that apps call for lifecycle, page, custom event, error and sending control;
 * each such call checks that init has run and then forwards to one lazily created EventManager,
 * which does the work. init stores the application context, initializes that manager and,
 * depending on AnalyzeConfig flags read at that moment, installs the uncaught-exception handler
 * and starts the ANR watchdog, so configuration must be set before init. Calls made before init
 * are logged and dropped, and isSendingEnable then answers false.
 */
package com.renvivex.fridayreport;

import android.content.Context;

import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.internal.EventManager;
import com.renvivex.fridayreport.internal.crash.JavaCrashHandler;
import com.renvivex.fridayreport.internal.crash.anr.ANRWatchDog;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class FridayAnalyzeAgent {

    /**
     * Created on first use by getEventManager and shared by every call.
     */
    private static EventManager sEventManager;
    /**
     * Set only by init and never cleared in this class, so only the first init call does any
     * setup.
     */
    private static boolean sIsInit;

    private FridayAnalyzeAgent() {
        throw new IllegalAccessError(Define.UTILITY_CLASS);
    }

    public static void init(Context context) {

        if (sIsInit) {
            LogUtil.i("FridayAnalyzeAgent has been initialized");
            return;
        }
        // Set before the setup steps, so any later call returns early however the first one ended.
        sIsInit = true;
        // Stored before the manager is initialized, so later ContextHelper reads find it.
        ContextHelper.setApplicationContext(context);
        getEventManager().init();

        if (AnalyzeConfig.getCatchUncaughtException()) {
            // Replaces the process-wide default handler for threads that have no handler of their
            // own.
            Thread.setDefaultUncaughtExceptionHandler(JavaCrashHandler.getInstance());
        }
        if (AnalyzeConfig.isNeedCatchANRException()) {
            ANRWatchDog.getInstance().startWatching();
        }
    }

    public static void onResume(Context context) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onResume(context);
        }
    }

    public static void onPause(Context context) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onPause(context);
        }
    }

    public static void onPageStart(String pageId) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onPageStart(pageId);
        }
    }

    public static void onPageStop(String pageId) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onPageStop(pageId);
        }
    }

    public static void onEvent(String eventCode) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onEvent(eventCode);
        }
    }

    public static void onEvent(String eventCode, String name) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onEvent(eventCode, name);
        }
    }

    /**
     * Wraps the single pair in a new HashMap and reuses the map overload, which repeats the init
     * check; HashMap also accepts a null key.
     */
    public static void onEvent(String eventCode, String key, Object value) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        Map<String, Object> prop = new HashMap<>();
        prop.put(key, value);
        onEvent(eventCode, prop);
    }

    public static void onEvent(String eventCode, Map<String, Object> value) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onEvent(eventCode, value);
        }
    }

    public static void sendEvents() {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().sendEvents();
        }
    }

    public static void setSendingEnable(boolean enable) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().setSendingEnable(enable);
        }
    }

    public static boolean isSendingEnable() {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return false;
        }
        if (getEventManager() != null) {
            return getEventManager().isSendingEnable();
        }
        return false;
    }

    public static void onError(String errorStack) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        // Uses the JavaCrash label from EventDefine.CrashType as the type.
        onError(EventDefine.CrashType.JAVA_CRASH, errorStack);
    }

    public static void onError(String type, String errorStack) {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }
        if (getEventManager() != null) {
            getEventManager().onError(type, errorStack);
        }
    }

    public static void onKillProcess() {

        if (!sIsInit) {
            LogUtil.w("FridayAnalyzeAgent had not been initialized.");
            return;
        }

        if (getEventManager() != null) {
            getEventManager().onKillProcess();
        }
    }

    /**
     * Has no init check, so before init it returns whatever ContextHelper holds, which this class
     * has not yet set.
     */
    public static Context getApplicationContext() {
        return ContextHelper.getApplicationContext();
    }

    /**
     * Skips the init check, so before init it still creates the manager on demand, without the
     * manager's init having run, and returns that manager's session.
     */
    public static String getSession() {
        if (getEventManager() != null) {
            return getEventManager().getSession();
        }
        return null;
    }

    /**
     * Builds the single manager on first call and never returns null; only init calls the
     * manager's init method.
     */
    private static EventManager getEventManager() {

        if (sEventManager == null) {
            sEventManager = new EventManager();
        }
        return sEventManager;
    }

}
