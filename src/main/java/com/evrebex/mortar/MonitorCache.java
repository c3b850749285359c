/*
 * Gives the private SharedPreferences file named by SP_NAME, the store meant for download failure
 * diagnostics.
 */
package com.evrebex.mortar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载失败诊断信息的本地缓存
 */
public class MonitorCache {

    static final String SP_NAME = "mortar_monitor";

    public static SharedPreferences getMonitorSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
