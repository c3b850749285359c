package com.renvivex.cc.push

import android.util.Log
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.push.helper.PushManager
import com.renvivex.library.push.RenvivexPushOperationReceiver
import com.renvivex.library.push.model.OperationResult

/**
 * 推送设置Alias方法的回调
 */
class PushOperationReceiver : RenvivexPushOperationReceiver() {

    override fun onAliasOperated(result: OperationResult?) {
        super.onAliasOperated(result)
        // A null result or a blank alias counts as failure. A retry is scheduled only while logged
        // in; otherwise nothing happens.
        if (result == null || result.alias.isNullOrBlank()) {
            if (PushManager.getInstance().isLoggedIn()) {
                Log.d(TAG, "RenvivexPush set alias failed")
                PushManager.getInstance().scheduleRetry()
            }
            return
        }
        // Even a non-blank alias is stored only while logged in; otherwise it is treated as a
        // failure and retried.
        if (PushManager.getInstance().isLoggedIn()) {
            Log.d(TAG, "onAliasOperated succeed = ${result.alias}")
            UserSession.setAlias(result.alias)
            PushManager.getInstance().cancelRetry()
        } else {
            Log.d(TAG, "RenvivexPush set alias failed")
            PushManager.getInstance().scheduleRetry()
        }
    }

    companion object {
        private const val TAG: String = "PushOperationReceiver"
    }
}
