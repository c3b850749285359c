package com.renvivex.cc.service.net.interceptor

import com.renvivex.cc.model.event.HttpErrorEvent
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class ErrorHandlerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (1001 == response.code) {
            EventBus.getDefault().post(HttpErrorEvent(1001, null))
        }
        return response
    }
}
