/*
 * Keeps analytics session state in the general SharedPreferences and uses app start and end
 * timestamps to decide whether a launch continues the current session or begins a new one.
 * onAppStart asks shouldStartNewSession, starts a session if needed, then stamps the start time
 * and zeroes the end time; onAppPause does the reverse. Before a new session overwrites the stored
 * id, startNewSession keeps the previous id and start time under launch keys. One shared instance
 * is created lazily.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;

import java.text.SimpleDateFormat;

public class SessionManager {
    private static SessionManager sInstance;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String FILE = "FILE";

    static final String SESSION_ID = "session_id";
    static final String SESSION_START_TIME = "session_start_time";
    static final String SESSION_END_TIME = "session_end_time";

    private static final String APP_START_TIME = "a_start_time";
    private static final String APP_END_TIME = "a_end_time";

    /**
     * Lazily creates the single instance, with a second null check inside the lock so concurrent
     * first calls build only one.
     */
    static SessionManager getInstance() {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager();
                }
            }
        }

        return sInstance;
    }

    private SessionManager() {

    }

    /**
     * 当应用启动时调用，用来判断是否应该启动新的Session。
     *
     * @return true表示启动新的session，否则false
     */
    boolean onAppStart(Context context) {
        SharedPreferences prefs = PrefsUtil.getGeneralPreference(context);
        boolean startNewSession = false;
        // Without preferences no state can be read or saved, so no session is started.
        if (prefs == null) {
            return startNewSession;
        }
        // Returns true whenever a new session is started, here or when the stored id is missing
        // below.
        if (shouldStartNewSession(prefs)) {
            // 启动新的session
            startNewSession(context, prefs);
            startNewSession = true;
        } else {
            // session应该延续
            String currSessionId = prefs.getString(SESSION_ID, null);
            if (currSessionId == null) {
                LogUtil.i("Can't get old session.");
                startNewSession(context, prefs);
                startNewSession = true;
            } else {
                LogUtil.i("Extend current session: " + currSessionId);
            }
        }
        // Marks the app as running: a non-zero start time with zero end time is what
        // shouldStartNewSession and onAppPause read next.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(APP_START_TIME, System.currentTimeMillis());
        editor.putLong(APP_END_TIME, 0);
        editor.commit();

        return startNewSession;
    }

    /**
     * 当应用被暂停的时候调用，记录应用及session的结束时间
     */
    void onAppPause(Context context) {
        SharedPreferences prefs = PrefsUtil.getGeneralPreference(context);
        if (prefs == null) {
            return;
        }
        long app_start_time = prefs.getLong(APP_START_TIME, 0);
        // A zero start time means no recorded start since the last pause, so with activity
        // durations on, the pause is ignored.
        if (app_start_time == 0 && AnalyzeConfig.ACTIVITY_DURATION_OPEN) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor edit = prefs.edit();
        // Zeroing the start time lets the next start decide continuation from the end time alone.
        edit.putLong(APP_START_TIME, 0);
        edit.putLong(APP_END_TIME, currentTime);
        edit.putLong(SESSION_END_TIME, currentTime);
        edit.commit();
    }

    /**
     * 清楚session信息
     */
    private void clearSession(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SESSION_START_TIME);
        editor.remove(SESSION_END_TIME);
        editor.remove(SESSION_ID);
        editor.remove(APP_START_TIME);
        editor.remove(APP_END_TIME);
        editor.commit();
    }

    private boolean shouldStartNewSession(SharedPreferences prefs) {
        long app_start_time = prefs.getLong(APP_START_TIME, 0);
        long app_end_time = prefs.getLong(APP_END_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // A start within the continuation window always continues the session; e.g. with a 30000
        // ms window and a start 10000 ms ago, it returns false.
        if (app_start_time != 0) {
            if (currentTime - app_start_time < AnalyzeConfig.CONTINUE_SESSION_MILLIS) {
                return false;
            }
        }
        // Otherwise the time since the last pause decides: an end 40000 ms ago with a 30000 ms
        // window starts a new session, and an end time of 0 (never paused, or still running after
        // onAppStart) always does.
        if (currentTime - app_end_time >= AnalyzeConfig.CONTINUE_SESSION_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * start a new session
     *
     * @return
     */
    private String startNewSession(Context context, SharedPreferences prefs) {
        String nextSessionId = genSessionId(context);
        SharedPreferences.Editor editor = prefs.edit();
        String old_session = prefs.getString(SESSION_ID, "empty");
        long old_session_time = prefs.getLong(SESSION_START_TIME, -1);
        // The previous session is copied to the launch keys only when both its id and start time
        // are stored; its time is formatted as "yyyy-MM-dd HH:mm:ss".
        if (!"empty".equals(old_session) && old_session_time != -1) {
            editor.putString("launch_session_id", old_session);
            editor.putString("launch_datetime", mSimpleDateFormat.format(old_session_time));
        }
        editor.putString(SESSION_ID, nextSessionId);
        editor.putLong(SESSION_START_TIME, System.currentTimeMillis());
        // A zero end time marks the new session as still open until onAppPause stamps it.
        editor.putLong(SESSION_END_TIME, 0);
        editor.commit();
        LogUtil.i("Start new session: " + nextSessionId);

        return nextSessionId;
    }

    private String genSessionId(Context context) {
        // 要确保生成的session_id的唯一, 要满足(1)同一台设备要不同, (2)同一个app要不同, 因此拼接设备id、appkey和当前时间后取MD5.
        String deviceId = MengYouConfig.getDeviceId(context);
        String appkey = MengYouConfig.getAppKey(context);
        long time = System.currentTimeMillis();

        // Only a null appkey is rejected here; that case throws rather than producing an id.
        if (appkey == null) {
            throw new RuntimeException("Appkey is null or empty, please check AndroidManifest.xml");
        }
        StringBuilder sb = new StringBuilder();
        // Joining device id, appkey and current millis before hashing gives different ids for
        // different devices, apps and start times.
        sb.append(deviceId).append(appkey).append(time);

        return MD5.calculateMD5(sb.toString());
    }

}
