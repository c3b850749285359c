/*
 * Times a download and, on failure, saves one JSON record into the given preferences: url, code,
 * method, elapsed milliseconds and message. start must run before end, because end measures from
 * the last start. Each end overwrites the previous record under lastFailure.
 */
package com.evrebex.mortar;

import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录下载任务的开始时间, 失败时把诊断信息存入 MonitorCache
 */
public class MonitorSender {

    static final String KEY_LAST_FAILURE = "lastFailure";

    /**
     * Static, so a single start time serves every caller in the process.
     */
    private static long sStartTime;

    public static void start() {
        sStartTime = SystemClock.elapsedRealtime();
    }

    public static void end(SharedPreferences sp, String url, int code, String message, String method) {
        if (sp == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("url", url);
            record.put("code", code);
            record.put("method", method);
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the duration: a
            // start at 10000 and an end at 12500 give 2500.
            record.put("duration", SystemClock.elapsedRealtime() - sStartTime);
            record.put("message", message);
        } catch (JSONException e) {
            return;
        }
        sp.edit().putString(KEY_LAST_FAILURE, record.toString()).apply();
    }
}
