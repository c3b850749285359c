package com.renvivex.fridayreport.util.http;

/**
 * Timeout of the first attempt, how many more attempts a failed connection gets, and by how much
 * the timeout grows each time (timeout += timeout * backoffMultiplier).
 */
public class DefaultRetryPolicy {
    private final int mInitialTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getInitialTimeoutMs() {
        return mInitialTimeoutMs;
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }

    public float getBackoffMultiplier() {
        return mBackoffMultiplier;
    }
}
