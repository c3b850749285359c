/*
 * Keeps the push login state and retries alias binding on the main thread. login sets the flag,
 * clears pending retries and calls bindAlias; subclasses call scheduleRetry when binding cannot
 * happen yet. Each retry fires after 3 seconds and either binds again while still logged in or
 * stops push after a logout. A counter caps the retries, and login, logout and cancelRetry reset
 * it.
 */
package com.renvivex.cc.push.helper

import android.os.Handler
import android.os.Looper
import android.util.Log

abstract class BasePushManager {

    //重试次数
    private var retryCount = 0

    /**
     * 是否成功登录
     */
    private var loggedIn = false
    private val retryHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun isLoggedIn(): Boolean {
        return loggedIn
    }

    /**
     * 登录及初始化推送
     */
    fun login() {
        Log.d(TAG, "loginPush")
        loggedIn = true
        cancelRetry()
        bindAlias()
    }

    /**
     * 注销,关闭通讯
     */
    open fun logout() {
        loggedIn = false
        cancelRetry()
        stopPush()
    }

    fun cancelRetry() {
        retryCount = 0
        getRetryHandler().removeCallbacksAndMessages(null)
    }

    fun scheduleRetry() {
        // retryCount starts at 0 and the check is "> 15", so at most 16 retries are posted before
        // further calls are ignored, until cancelRetry resets the count.
        if (retryCount > 15) {
            return
        }
        retryCount++
        getRetryHandler().postDelayed({
            if (isLoggedIn()) {
                bindAlias()
            } else {
                stopPush()
            }
        }, 3000)
    }

    private fun getRetryHandler(): Handler {
        return retryHandler
    }

    companion object {
        const val TAG = "PushManager"
    }

    /**
     * 绑定用户
     */
    abstract fun bindAlias()

    abstract fun stopPush()
}
