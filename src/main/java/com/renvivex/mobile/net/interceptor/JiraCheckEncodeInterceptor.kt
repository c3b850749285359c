/*
 * Interceptor that rewrites every POST that has a body: the body text gets each %20 replaced by +
 * and is resent as form-urlencoded; other requests proceed unchanged.
 */
package com.renvivex.mobile.net.interceptor

import com.renvivex.mobile.net.OKHttpConstant.Companion.POST
import com.renvivex.mobile.net.OKHttpConstant.Companion.POST_MEDIA_TYPE

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.Buffer

class JiraCheckEncodeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        request = if (request.body != null && (request.method.equals(POST, true))) {
            val requestBuffer = Buffer()
            request.body!!.writeTo(requestBuffer)
            // The body's original content type is dropped, so even a JSON POST goes out as
            // form-urlencoded.
            val contentType = POST_MEDIA_TYPE.toMediaTypeOrNull()
            // Example: q=a%20b is resent as q=a+b.
            val content = requestBuffer.readUtf8().replace("%20", "+")
            val requestBody = content.toRequestBody(contentType)
            request.newBuilder()
                .post(requestBody)
                .build()
        } else {
            request
        }
        return chain.proceed(request)
    }
}
