/*
 * Holds process-wide push state in static fields: package name, application context, debug flag
 * and notification channel name. init fills them from a Context and reads debug mode from manifest
 * meta-data, and the other push classes read these fields after that.
 */
package com.renvivex.library.push;

import android.content.Context;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.common.Utils;

public class RenvivexPushContext {
    public static String packageName;
    public static boolean debugMode = false;
    public static boolean initialized = false;
    /**
     * Set from getApplicationContext, so the static field does not keep the service or activity
     * passed to init alive.
     */
    public static Context appContext;

    public static String channelName;

    public static String getChannelName() {
        return channelName;
    }

    public static void init(Context ctx) {
        initialized = true;
        packageName = ctx.getPackageName();
        appContext = ctx.getApplicationContext();
        Object debugModeConfig = Utils.getMetaData(appContext, "RENVIVEX_PUSH_DEBUG_MODE");
        // Missing meta-data leaves debug off; otherwise the value's string form must be "true", in
        // any case, to turn it on.
        debugMode = debugModeConfig == null ? false : Boolean.valueOf(debugModeConfig.toString());
        PushLog.info("Use debug mode: " + debugMode);
    }

    public static void setChannelName(String channelName) {
        RenvivexPushContext.channelName = channelName;
    }

}
