/*
 * Reacts to the push library's alias-operation result, using PushManager's shared mIsLoginAction
 * flag to decide whether to reset the alias retry state or call retryAliasSetOrClear again.
 */
package com.renvivex.cc.function.push

import android.util.Log
import com.renvivex.cc.function.push.helper.PushManager
import com.renvivex.library.push.RenvivexPushOperationReceiver
import com.renvivex.library.push.model.OperationResult

class PushOperationReceiver : RenvivexPushOperationReceiver() {
    companion object {
        const val TAG = "RenvivexPush-PushOperationReceiver"
    }

    override fun onAliasOperated(operationResult: OperationResult?) {
        super.onAliasOperated(operationResult)
        // A non-blank alias ends the retry only when mIsLoginAction is set. Otherwise another
        // set-or-clear round is started.
        if (operationResult != null && !operationResult.alias.isNullOrBlank()) {
            if (PushManager.getInstance().mIsLoginAction) {
                Log.d(TAG, "onAliasOperated succeed = ${operationResult.alias}")
                PushManager.getInstance().resetAliasRetry()
            } else {
                Log.d(TAG, "Retry set alias with non-login action")
                PushManager.getInstance().retryAliasSetOrClear()
            }
        } else {
            // A null or blank alias is retried only during a login action; outside one it is
            // ignored.
            if (PushManager.getInstance().mIsLoginAction) {
                // 别名操作不成功, 失败重试
                Log.d(TAG, "Retry set alias failed because null alias")
                PushManager.getInstance().retryAliasSetOrClear()
            }
        }
    }
}
