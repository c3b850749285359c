/*
 * Builds a browser-style User-Agent once, when the interceptor is created, from the Android
 * release, the device brand and the model. Each request then carries that value in place of any
 * User-Agent it already had. If building the string throws, a short fixed value is used instead.
 */
package com.renvivex.cc.repository.net.interceptor

import android.os.Build
import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.text.MessageFormat

/**
 * 设置User-Agent, 形如
 * Mozilla/5.0 (Android 10) AppleWebKit (KHTML, like Gecko) PicBook Android/1.3.24 Xiaomi MI 8
 */
class UserAgentInterceptor : Interceptor {
    private var mUserAgentHeaderValue: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request: Request
        if (!mUserAgentHeaderValue.isNullOrEmpty()) {
            // Removing first ensures the request carries exactly one User-Agent value, not the old
            // one plus this one.
            val requestBuilder = originalRequest.newBuilder().removeHeader("User-Agent")
            request = requestBuilder.addHeader("User-Agent", mUserAgentHeaderValue!!).build()
        } else {
            request = originalRequest
        }
        return chain.proceed(request)
    }

    /**
     * This block must stay below the field declaration: initializers run in source order, so the
     * field's null initializer would otherwise overwrite the built value.
     */
    init {
        //初始化用户代理
        try {
            var osVersion = ""
            if (!Build.VERSION.RELEASE.isNullOrEmpty()) {
                osVersion = Build.VERSION.RELEASE
            }
            var deviceModel = ""
            if (!Build.MODEL.isNullOrEmpty()) {
                deviceModel = Build.MODEL
            }
            // Arguments fill {0} to {3} in order; an empty release, brand or model just leaves a
            // blank, e.g. release 10 gives "(Android 10)".
            mUserAgentHeaderValue =
                MessageFormat.format("Mozilla/5.0 (Android {0}) AppleWebKit (KHTML, like Gecko) "
                            + "PicBook Android/{1} {2} {3}", osVersion,
                    "1.3.24",
                    if (Build.BRAND.isNullOrEmpty()) "" else Build.BRAND, deviceModel)
        } catch (ex: Exception) {
            mUserAgentHeaderValue = "PicBook Android"
        }
    }

    companion object {
        private const val TAG = "UserAgentInterceptor"
        private const val USER_AGENT_HEADER_NAME = "User-Agent"
    }
}
