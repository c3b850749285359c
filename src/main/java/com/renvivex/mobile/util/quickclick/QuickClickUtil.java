/*
 * Keeps click history in static fields that all views share, one set for the repeat-click check
 * and one for the multi-click count. Each check reads the clock, compares it with the last
 * recorded click and updates that record.
 */
package com.renvivex.mobile.util.quickclick;

import android.view.View;

/**
 * 防止多次点击
 */
public final class QuickClickUtil {

    /**
     * 连续点击
     */
    private static long MULTI_CLICK_MIN_INTERVAL = 800;

    /**
     * 上次点击时间
     */
    private static long mLastFastClickTime;

    /**
     * 上次点击的 viewId
     */
    private static int mLastFastClickViewId;

    /**
     * 上次点击的时间
     */
    private static long mLastMultiClickTime;

    /**
     * 上次点击的 viewId
     */
    private static int mLastMultiClickViewId;

    /**
     * 点击的次数
     */
    private static int mLastMultiClickTimes;

    /**
     * 是否是快速双击
     *
     * @param intervalMillis 指定间隔
     */
    public static boolean isFastDoubleClick(View view, long intervalMillis) {
        final int viewId = view.getId();
        long time = System.currentTimeMillis();
        long interval = Math.abs(time - mLastFastClickTime);
        if (interval < intervalMillis && viewId == mLastFastClickViewId) {
            return true;
        } else {
            // Only accepted clicks move the record, so with intervalMillis 1000, clicks at 0, 500
            // and 1100 ms (the last earlier click long before) give false, true, false.
            mLastFastClickTime = time;
            mLastFastClickViewId = viewId;
            return false;
        }
    }

    /**
     * 在规定时间内是否达到多击的次数
     *
     * @param multiTimes 多击次数
     */
    public static boolean isReachedMultiTimes(View view, int multiTimes) {
        final int viewId = view.getId();
        final long time = System.currentTimeMillis();
        final long interval = Math.abs(time - mLastMultiClickTime);
        // With multiTimes 3, clicks at 0, 300 and 600 ms on one view count 1, 2 and 3, and the
        // third call returns true.
        if (interval > MULTI_CLICK_MIN_INTERVAL) {
            mLastMultiClickTime = time;
            mLastMultiClickTimes = 1;
            mLastMultiClickViewId = viewId;
            return false;
        }

        if (viewId == mLastMultiClickViewId) {
            mLastMultiClickTimes++;
        } else {
            mLastMultiClickTimes = 1;
        }
        mLastMultiClickViewId = viewId;
        mLastMultiClickTime = time;
        if (mLastMultiClickTimes >= multiTimes) {
            // After a hit the count and view id are cleared, so the next click on a view with a
            // non-zero id starts again at 1.
            mLastMultiClickTimes = 0;
            mLastMultiClickViewId = 0;
            return true;
        }
        return false;
    }
}
