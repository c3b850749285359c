/*
 * Turns each HttpResult from a subscribed request into one of two abstract callbacks: onSuccess
 * when the body code is 0, and onFailure for any other body code or for a stream error.
 * onSubscribe stores the Disposable so callers can cancel the request. Body codes for an invalid
 * token or a preemptive login are also posted as HttpErrorEvent on the default EventBus before
 * onFailure runs.
 */
package com.renvivex.cc.service.net

import android.util.Log
import com.renvivex.cc.constant.ErrorCode
import com.renvivex.cc.model.event.HttpErrorEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException

abstract class BaseHttpObserver<T> : Observer<HttpResult<T>> {

    companion object {
        private const val TAG = "base-observer"
    }

    /**
     * Stays null until onSubscribe runs, and only this class can set it.
     */
    var disposable: Disposable? = null
        private set

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onNext(response: HttpResult<T>) {
        if (response.code == 0) {
            Log.d(TAG, "http succeed : code - ${response.code} data - ${response.data}")
            onSuccess(response.data)
        } else {
            Log.e(TAG, "http failure : code - ${response.code} message - ${response.message}")
            if (response.code == ErrorCode.TOKEN_INVALID) {
                // The event's message is left blank here, unlike the preemptive-login event below,
                // which carries the server's message.
                EventBus.getDefault().post(HttpErrorEvent(ErrorCode.TOKEN_INVALID, ""))
            }

            if (response.code == ErrorCode.PREEMPTIVE_LOGIN) {
                EventBus.getDefault().post(HttpErrorEvent(ErrorCode.PREEMPTIVE_LOGIN, response.message))
            }

            onFailure(response.code, response.message)
        }
    }

    abstract fun onSuccess(data: T?)

    override fun onError(throwable: Throwable) {
        Log.e(TAG, "http error ${throwable.message}")
        // -2 stays as the code for timeouts and all other non-HTTP errors; for example, an
        // HttpException with status 500 becomes onFailure(500, its message).
        var errorCode = -2
        val errorMsg: String?

        if (throwable is HttpException) {
            errorCode = throwable.code()
            errorMsg = throwable.message
        } else if (throwable is SocketTimeoutException) {
            errorMsg = "服务器响应超时"
        } else {
            errorMsg = "未知的错误"
        }

        onFailure(errorCode, errorMsg)
    }

    override fun onComplete() {
    }

    abstract fun onFailure(code: Int, message: String?)
}
