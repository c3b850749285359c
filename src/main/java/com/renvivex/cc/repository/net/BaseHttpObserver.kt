/*
 * Turns each HttpResult emission into onSuccess or onFailure calls that subclasses implement, and
 * sends stream errors down the same onFailure path. A result code of 0 means success, and any
 * other code is a business failure. Two of those codes are also broadcast on the default EventBus
 * so listeners elsewhere can react. Transport errors carry the HTTP status when one is available
 * and -2 otherwise.
 */
package com.renvivex.cc.repository.net

import android.util.Log
import com.renvivex.cc.constant.ErrorCode
import com.renvivex.cc.model.event.HttpErrorEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.SocketTimeoutException
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

abstract class BaseHttpObserver<T> : Observer<HttpResult<T>> {

    companion object {
        private const val TAG = "base-observer"
        const val RESPONSE_CODE_OK = 0
        const val RESPONSE_CODE_FAILED = -1
        const val RESPONSE_CODE_SYSTEM_FAILED = -2
    }

    /**
     * Stored in onSubscribe so callers can cancel the request; it stays null until subscription.
     */
    var disposable: Disposable? = null

    abstract fun onSuccess(data: T)
    abstract fun onFailure(code: Int, message: String?)

    override fun onComplete() {
    }

    override fun onSubscribe(disposable: Disposable) {
        this.disposable = disposable
    }

    override fun onNext(response: HttpResult<T>) {
        if (response.code == RESPONSE_CODE_OK) {
            Log.d(TAG, "http succeed : code - ${response.code} data - ${response.data}")
            onSuccess(response.data)
        } else {
            Log.e(TAG, "http failure : code - ${response.code} message - ${response.message}")
            // The event is posted before onFailure, and onFailure still runs for these codes.
            if (response.code == ErrorCode.TOKEN_INVALID) {
                EventBus.getDefault().post(HttpErrorEvent(ErrorCode.TOKEN_INVALID, ""))
            }

            if (response.code == ErrorCode.PREEMPTIVE_LOGIN) {
                EventBus.getDefault().post(HttpErrorEvent(ErrorCode.PREEMPTIVE_LOGIN, response.message))
            }
            onFailure(response.code, response.message)
        }
    }

    override fun onError(throwable: Throwable) {
        Log.e(TAG, "http error ${throwable.message}")
        // Stays -2 unless the error is an HttpException; for example, a 404 response yields
        // onFailure(404, its message).
        var code: Int = RESPONSE_CODE_SYSTEM_FAILED
        val message: String? = if (throwable is HttpException) {
            code = throwable.code()
            throwable.message
        } else {
            // A timeout gets its own message, and every other non-HTTP error gets a generic one.
            if (throwable is SocketTimeoutException) {
                "服务器响应超时"
            } else {
                "未知的错误"
            }
        }
        onFailure(code, message)
    }
}
