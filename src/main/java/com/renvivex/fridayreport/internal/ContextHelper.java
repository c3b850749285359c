package com.renvivex.fridayreport.internal;

import android.content.Context;

/**
 * Holds the application context given to FridayAnalyzeAgent.init for the classes that have none.
 */
public class ContextHelper {

    private static Context sApplicationContext;

    private ContextHelper() {
    }

    public static void setApplicationContext(Context context) {
        Context application = context == null ? null : context.getApplicationContext();
        sApplicationContext = application == null ? context : application;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
