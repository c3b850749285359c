/*
 * Inspects every HTTP response passing through the OkHttp chain and, when its status code equals
 * ErrorCode.TOKEN_INVALID, posts an HttpErrorEvent with that code on the default EventBus,
 * returning the response unchanged.
 */
package com.renvivex.cc.repository.net.interceptor

import com.renvivex.cc.constant.ErrorCode
import com.renvivex.cc.model.event.HttpErrorEvent
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * 响应码为1001时，通过EventBus发送HttpErrorEvent
 **/
class ErrorHandlerInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (ErrorCode.TOKEN_INVALID == response.code) {
            val event = HttpErrorEvent(ErrorCode.TOKEN_INVALID, null)
            EventBus.getDefault().post(event)
        }
        return response
    }
}
