/*
 * Watches the system ANR directory for trace files that have finished being written, and turns an
 * ANR of this process into an error report. startWatching creates a FileObserver whose onEvent
 * passes each matching file to handleError. handleError parses the trace, keeps only traces whose
 * pid is this process and drops repeats within a ten-second window. It then polls ActivityManager
 * for this process's NOT_RESPONDING state and copies its short and long messages onto the trace,
 * and onError reports it and calls onKillProcess. A single shared instance holds the observer, the
 * parser and the throttle timestamp.
 */
package com.renvivex.fridayreport.internal.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;

import com.renvivex.fridayreport.FridayAnalyzeAgent;
import com.renvivex.fridayreport.internal.ContextHelper;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.Collections;
import java.util.List;

public class ANRWatchDog {

    private static final String ANR_PATH = "/data/anr/";
    private static final String ANR_FILE_NAME = "trace";

    /**
     * Throttle window in milliseconds: a trace whose timestamp lies within this distance of the
     * last handled one, in either direction, is dropped.
     */
    private static final long ANR_PROCESS_PERIOD = 10 * 1000;
    /**
     * Sleep between polls of the process error list; with the ten-second timeout this gives 10000
     * / 500 = 20, so 21 attempts.
     */
    private static final long GET_ERROR_STATE_PERIOD = 500;
    private static final long GET_PROCESS_ERROR_STATE_TIMEOUT = 10 * 1000;


    private static volatile ANRWatchDog sInstance = null;

    /**
     * True while handleError is parsing, so events that arrive in the meantime return at once
     * instead of parsing again.
     */
    private volatile boolean mIsParseStarted = false;
    /**
     * Timestamp of the last trace that passed the throttle; it starts at 0, so a first trace
     * carrying a wall-clock time passes.
     */
    private long mLastTraceTimestamp = 0;
    private FileObserver mFileObserver;
    private ANRTraceParser mParser;

    private ANRWatchDog() {
        mParser = new ANRTraceParser();
    }

    /**
     * Double-checked locking; the field is volatile, so a thread that sees it non-null also sees
     * the constructed parser.
     */
    public static ANRWatchDog getInstance() {
        if (sInstance == null) {
            synchronized (ANRWatchDog.class) {
                if (sInstance == null) {
                    sInstance = new ANRWatchDog();
                }
            }
        }
        return sInstance;
    }

    /**
     * A non-null observer marks the watcher as running, so a second call only logs.
     */
    public synchronized void startWatching() {
        if(mFileObserver != null) {
            LogUtil.d("It's already started!");
            return;
        }

        mFileObserver = createFileObserver();
        try {
            mFileObserver.startWatching();
            LogUtil.d("Start anr watch dog!");
        } catch (Exception e) {
            // Clearing the field lets a later call try again.
            mFileObserver = null;
            LogUtil.e("Start anr watch dog failed!", e);
        }
    }

    public synchronized void stopWatching() {
        if(mFileObserver == null) {
            LogUtil.d("It's already closed!");
            return;
        }

        try {
            mFileObserver.stopWatching();
            // The field is cleared only after stopWatching returns; if that throws, the observer
            // stays set and startWatching keeps treating the watcher as running.
            mFileObserver = null;
            LogUtil.d("Close anr watch dog!");
        } catch (Exception e) {
            LogUtil.e("Stop anr watch dog failed!", e);
        }
    }

    private FileObserver createFileObserver() {

        // Only CLOSE_WRITE events are requested, so a trace is handled once its writer has closed
        // it, not while it is half written.
        return new FileObserver(ANR_PATH, FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null) {
                    return;
                }

                if (path.contains(ANR_FILE_NAME)) {
                    // The event path is relative to the watched directory, so the directory is
                    // prefixed to give the file to parse.
                    String fileAbsolutePath = ANR_PATH + path;
                    LogUtil.d("Is anr file:" + fileAbsolutePath);
                    handleError(fileAbsolutePath);
                }
            }
        };
    }

    /**
     * Runs on the thread that delivers FileObserver events, and blocks it for up to about ten
     * seconds while polling for the error state.
     */
    private void handleError(String file) {

        if (mIsParseStarted) {
            LogUtil.d("Is already in parse, just return!");
            return;
        }

        mIsParseStarted = true;

        try {
            ANRTrace trace = mParser.parse(file, false);

            if (trace == null) {
                LogUtil.d("Can't get trace, just return!");
                return;
            }

            final int pid = android.os.Process.myPid();

            // 检测是不是本进程的
            if (pid != trace.getPid()) {
                LogUtil.d("ANRTrace: Not our process, no need to handle:" + trace.getProcessName());
                return;
            }

            // 获取 TimeStamp
            long timestamp = trace.getTimeStamp();
            if(timestamp <= 0) {
                LogUtil.d("Can't get trace timestamp, set to currentTimeMillis");
                timestamp = System.currentTimeMillis();
            }

            // 节流
            if(Math.abs(timestamp - mLastTraceTimestamp) < ANR_PROCESS_PERIOD) {
                LogUtil.d("Shout not process another anr in this period:" + ANR_PROCESS_PERIOD);
                return;
            }
            // This is recorded before the error-state lookup, so a second trace within the window
            // is dropped even if this one later finds no state info. Example for the check above:
            // last 18000, new 25000 gives 7000 < 10000, and the method returns.
            mLastTraceTimestamp = timestamp;

            // 获取自定义消息
            ActivityManager.ProcessErrorStateInfo stateInfo
                    = getErrorStateInfo(ContextHelper.getApplicationContext(), GET_PROCESS_ERROR_STATE_TIMEOUT);

            if (stateInfo == null) {
                LogUtil.d("Can't found a process error state info!");
                return;
            }

            if (pid != stateInfo.pid) {
                LogUtil.d("ProcessErrorStateInfo: Not our process, no need to handle:" + stateInfo.processName);
                return;
            }

            trace.setShortMsg(stateInfo.shortMsg);
            trace.setLongMsg(stateInfo.longMsg);
            LogUtil.d("Found a valid anr:" + trace.toString());
            onError(trace);
        } finally {
            // Placed in finally so that any early return or exception reopens handling for the
            // next event.
            mIsParseStarted = false;
        }
    }

    /**
     * 获取ANR报错信息
     */
    private ActivityManager.ProcessErrorStateInfo getErrorStateInfo(Context context, long streamTraceTimeout) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> processErrorList;

        // A negative timeout leaves loopCount at 0, which gives one attempt with no retry. The
        // loop bound is inclusive, so a timeout of 10000 gives 21 polls and about 10.5 s of sleep
        // when nothing is found.
        long loopCount = 0;
        if(streamTraceTimeout >= 0) {
            loopCount = streamTraceTimeout / GET_ERROR_STATE_PERIOD;
        }

        for (int i = 0; i <= loopCount; i++) {
            LogUtil.d("Try to get anr error state info:" + i);
            processErrorList = am.getProcessesInErrorState();
            if (processErrorList == null) {
                // A null list counts as empty, so the sleep still comes before the next attempt.
                processErrorList = Collections.emptyList();
            }
            for (ActivityManager.ProcessErrorStateInfo info : processErrorList) {
                // Returns the first NOT_RESPONDING entry of this process.
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                        && info.pid == android.os.Process.myPid()) {
                    LogUtil.d("Found an anr error info!");
                    return info;
                }
            }

            try {
                Thread.sleep(GET_ERROR_STATE_PERIOD);
            } catch (InterruptedException e) {
                // An interrupt is only logged; polling goes on with the next attempt.
                LogUtil.e("Interrupted to get info.", e);
            }
        }

        LogUtil.d("Get anr error info end!");
        return null;
    }

    /**
     * Sends the short and long messages joined by a newline, under the "ANR" type.
     */
    private void onError(ANRTrace trace) {
        FridayAnalyzeAgent.onError("ANR", trace.getShortMsg() + "\n" + trace.getLongMsg());
        FridayAnalyzeAgent.onKillProcess();
    }
}
