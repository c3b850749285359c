/*
 * Checks every response's HTTP status and, when it equals TOKEN_INVALID, posts an HttpErrorEvent
 * with a null message; the response itself is always returned unchanged.
 */
package com.renvivex.cc.service.net.interceptor

import com.renvivex.cc.constant.ErrorCode
import com.renvivex.cc.model.event.HttpErrorEvent
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class ErrorHandlerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // This compares the HTTP status line, whereas BaseHttpObserver compares the code inside
        // the response body.
        if (ErrorCode.TOKEN_INVALID == response.code) {
            EventBus.getDefault().post(HttpErrorEvent(ErrorCode.TOKEN_INVALID, null))
        }
        return response
    }
}
