/*
 * Keeps the push alias in step with login state. loginPush and logoutPush record which way the
 * alias should go, cancel pending retries and call the subclass's set or clear. Subclasses call
 * retryAliasSetOrClear on failure, which reposts that work to the main thread after RETRY_PERIOD
 * until the counter passes MAX_RETRY_TIMES.
 */
package com.renvivex.cc.function.push.helper

import android.os.Handler
import android.os.Looper
import android.util.Log

abstract class BasePushManager {

    private var mAliasRetryTimes = 0
    private val mAliasRetryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var mIsLoginAction: Boolean = false

    /**
     * alias manager
     */
    fun loginPush() {
        Log.d(TAG, "loginPush")
        mIsLoginAction = true
        resetAliasRetry()
        setPushAlias()
    }

    open fun logoutPush() {
        mIsLoginAction = false
        resetAliasRetry()
        clearPushAlias()
    }

    fun resetAliasRetry() {
        mAliasRetryTimes = 0
        // A null token removes every pending retry on this handler, so a login or logout never
        // races an older retry.
        mAliasRetryHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Sets or clears the alias again after RETRY_PERIOD, until MAX_RETRY_TIMES is exceeded.
     */
    fun retryAliasSetOrClear() {
        // The counter is checked at 0 through 15 before the check fails, so at most 16 retries
        // follow each reset, 3 seconds apart.
        if (mAliasRetryTimes > MAX_RETRY_TIMES) {
            return
        }
        mAliasRetryTimes++
        mAliasRetryHandler.postDelayed({
            // The flag is read when the retry runs, not when it was scheduled.
            if (mIsLoginAction) {
                setPushAlias()
            } else {
                clearPushAlias()
            }
        }, RETRY_PERIOD)
    }

    abstract fun setPushAlias()

    abstract fun clearPushAlias()

    companion object {
        const val TAG = "PushManager"
        const val RETRY_PERIOD = 3 * 1000L
        const val MAX_RETRY_TIMES = 15
    }
}
