/*
 * Sets the push alias from the user session once both the push service and the message center are
 * connected, and asks the base class to retry when they are not. getInstance creates one shared
 * instance on first use.
 */
package com.renvivex.cc.function.push.helper

import android.text.TextUtils
import android.util.Log
import com.renvivex.cc.app.UserSession
import com.renvivex.library.mc.RenvivexMessageCenter
import com.renvivex.library.push.RenvivexPushInterface

class PushManager : BasePushManager() {

    companion object {
        private const val TAG = "PushManager"
        private var sInstance: PushManager? = null

        fun getInstance(): PushManager {
            if (sInstance == null) {
                sInstance = PushManager()
            }
            return sInstance!!
        }
    }

    /**
     * alias manager
     */
    override fun setPushAlias() {
        // With no signed-in user ID there is nothing to set, and no retry is scheduled.
        if (TextUtils.isEmpty(UserSession.getUserID())) {
            return
        }
        if (!checkAndReConnect()) {
            retryAliasSetOrClear()
            return
        }
        val push = UserSession.getPushAlias()
        Log.d(TAG, "setPushAlias = $push")
        // An empty alias also returns without a retry, unlike a lost connection.
        if (TextUtils.isEmpty(push)) {
            return
        }
        RenvivexPushInterface.setAlias(push)
    }

    override fun clearPushAlias() {
        RenvivexPushInterface.deleteAlias()
    }

    fun checkAndReConnect(): Boolean {
        try {
            return isConnect()
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
        // A check that throws counts as connected, so setPushAlias goes ahead instead of retrying.
        return true
    }

    /**
     * 推送的连接信息和消息中心的连接信息
     */
    private fun isConnect(): Boolean {
        return !RenvivexPushInterface.isPushStopped() && RenvivexMessageCenter.isConnected()
    }
}
