/*
 * Connects the user session to the Renvivex push service. bindAlias binds the current user id as
 * the push alias. If push is not running, it first initializes and starts push and then retries
 * through the base class scheduler until the service reports it is running. The stored alias in
 * UserSession marks a finished binding: it is cleared on logout and on every restart of push, so
 * the next bind call binds again.
 */
package com.renvivex.cc.push.helper

import android.text.TextUtils
import android.util.Log
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.util.AppUtils
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.library.push.RenvivexPushInterface
import java.util.HashMap

/**
 * @description 推送
 */
class PushManager : BasePushManager() {

    /**
     * 推送进程名
     */
    private val processName: String =
        (AppUtils.getPackageName(CloudClassApplication.getInstance()) + ":" + "renvivex_mc")

    /**
     * 清除推送别名
     */
    private fun clearAlias() {
        UserSession.setPushAlias("")
    }

    override fun stopPush() {
        RenvivexPushInterface.stop()
    }

    /**
     * The base logout clears the logged-in flag, cancels retries and stops push. Clearing the
     * alias afterwards makes the next login bind the user again.
     */
    override fun logout() {
        super.logout()
        clearAlias()
    }

    /**
     * The order matters. With no user id nothing happens. If push had to be started, the bind is
     * deferred to a retry. A stored alias means the user is already bound, so the bind call is
     * skipped.
     */
    override fun bindAlias() {
        if (TextUtils.isEmpty(UserSession.getUserId())) {
            return
        }
        //推送未运行时先初始化,稍后重试绑定
        if (!initPush()) {
            scheduleRetry()
            return
        }
        if (!TextUtils.isEmpty(UserSession.getPushAlias())) {
            return
        }
        RenvivexPushInterface.bindAlias(UserSession.getUserId())
    }

    /**
     * Returns false only when it has just called init and start, which tells bindAlias to wait and
     * retry. When push already runs, it returns true.
     */
    fun initPush(): Boolean {
        try {
            if (!isPushRunning()) {
                // Clearing the alias here makes sure a restarted push service gets a new bind,
                // rather than the stale stored alias skipping it.
                clearAlias()
                val map: MutableMap<String, String> = HashMap()
                RenvivexPushInterface.init(
                    CloudClassApplication.getInstance().applicationContext,
                    map
                )
                RenvivexPushInterface.start()
                return false
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
        return true
    }

    fun isPushRunning(): Boolean {
        // Push counts as running only when it is not stopped, the message center is connected and
        // the ":renvivex_mc" process is alive.
        return (!RenvivexPushInterface.isPushStopped() && RenvivexMessageCenter.isConnected() &&
                AppUtils.isProcessRunning(CloudClassApplication.getInstance().applicationContext, processName))
    }

    companion object {

        private var currentInstance: PushManager? = null

        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): PushManager {
            if (currentInstance == null) {
                currentInstance = PushManager()
            }
            return currentInstance!!
        }
    }
}
