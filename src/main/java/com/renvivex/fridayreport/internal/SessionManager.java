/*
 * Singleton that tracks the current session id and the foreground time summed over resume and
 * pause calls, every method but setSessionListener holding the instance lock. init or the first
 * onResume creates a session, and onPause adds the time since the last resume. A resume after a
 * long enough pause rolls the session over, saving the last id and duration before the listener
 * hears of it. release clears everything, including the listener, so the next init or onResume
 * starts afresh.
 */
package com.renvivex.fridayreport.internal;

import android.os.SystemClock;

import com.renvivex.fridayreport.AnalyzeConfig;

import java.util.UUID;

/**
 * Keeps the current session (times from SystemClock.elapsedRealtime). A resume that follows the last pause by at least
 * AnalyzeConfig.getSessionMillis() starts a new session: the listener hears onSessionChangedBefore
 * while the last session id and its duration (the time spent between resumes and pauses) can be
 * read, then onSessionChanged.
 */
public class SessionManager {

    public interface ISessionListener {
        void onSessionChangedBefore();

        void onSessionChanged();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile SessionManager sInstance;

    private ISessionListener mSessionListener;
    private String mSessionId;
    private long mSessionDuration;
    private long mResumeTime;
    private long mPauseTime;
    private String mLastSessionId;
    private long mLastSessionDuration;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager();
                }
            }
        }
        return sInstance;
    }

    public void setSessionListener(ISessionListener listener) {
        mSessionListener = listener;
    }

    public synchronized void init() {
        if (mSessionId == null) {
            startNewSession();
        }
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    public synchronized void onResume() {
        long now = SystemClock.elapsedRealtime();
        if (mSessionId == null) {
            startNewSession();
        } else if (mResumeTime == 0 && mPauseTime > 0 && now - mPauseTime >= AnalyzeConfig.getSessionMillis()) {
            mLastSessionId = mSessionId;
            // Must be saved before startNewSession, which resets mSessionDuration to 0.
            mLastSessionDuration = mSessionDuration;
            // Read once so both callbacks reach the same listener even if setSessionListener runs
            // meanwhile.
            ISessionListener listener = mSessionListener;
            if (listener != null) {
                listener.onSessionChangedBefore();
            }
            startNewSession();
            if (listener != null) {
                listener.onSessionChanged();
            }
        }
        // Set in every branch, so the new session's time counts from this resume.
        mResumeTime = now;
    }

    public synchronized void onPause() {
        long now = SystemClock.elapsedRealtime();
        // Guards a pause with no resume before it: a second onPause adds nothing. E.g. resume at
        // 10000, pause at 16000 adds 6000.
        if (mResumeTime > 0) {
            mSessionDuration += now - mResumeTime;
            mResumeTime = 0;
        }
        mPauseTime = now;
    }

    /** Duration in milliseconds of the session before the current one. */
    public synchronized long getSessionDuration() {
        // The saved figure, not the running time of the current session; 0 until the first
        // rollover.
        return mLastSessionDuration;
    }

    public synchronized String getLastSessionId() {
        return mLastSessionId;
    }

    public synchronized void release() {
        mSessionListener = null;
        mSessionId = null;
        mSessionDuration = 0;
        mResumeTime = 0;
        mPauseTime = 0;
        mLastSessionId = null;
        mLastSessionDuration = 0;
    }

    /**
     * Leaves mResumeTime and mPauseTime alone; callers already hold the lock.
     */
    private void startNewSession() {
        mSessionId = UUID.randomUUID().toString();
        mSessionDuration = 0;
    }
}
