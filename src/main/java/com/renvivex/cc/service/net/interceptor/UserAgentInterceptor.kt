/*
 * Replaces the User-Agent header on every request with a string that is built once, when the
 * interceptor is created, from the Android release, the device brand and the model. If building
 * that string throws, a fixed fallback string is used instead.
 */
package com.renvivex.cc.service.net.interceptor

import android.os.Build
import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.text.MessageFormat

class UserAgentInterceptor : Interceptor {

    companion object {
        /**
         * MessageFormat fills {0} with the Android release, {1} with PLATFORM_VERSION, {2} with
         * the brand and {3} with the model; for example, release "13", brand "Acme" and model "X1"
         * end the string with "/1 Acme X1".
         */
        const val PLATFORM_FORMAT = "Mozilla/5.0 (Android {0}) AppleWebKit (KHTML, like Gecko) PicBook Android/{1} {2} {3}"
        const val PLATFORM_VERSION = "1"
        const val PLATFORM_FAILED = "PicBook Android"
    }

    private var userAgent: String? = null

    init {
        var androidVersion: String
        var deviceModel: String
        try {
            androidVersion = if (TextUtils.isEmpty(Build.VERSION.RELEASE)) "" else Build.VERSION.RELEASE
            deviceModel = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
            val brand = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
            userAgent = MessageFormat.format(PLATFORM_FORMAT, androidVersion, PLATFORM_VERSION, brand, deviceModel)
        } catch (e: Exception) {
            userAgent = PLATFORM_FAILED
        }

    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        return if (!TextUtils.isEmpty(userAgent)) {
            val builder = request.newBuilder()
            // Removing the header first makes this replace any User-Agent already on the request
            // instead of adding a second one.
            builder.removeHeader("User-Agent")
            builder.addHeader("User-Agent", userAgent!!)
            request = builder.build()
            chain.proceed(request)
        } else {
            chain.proceed(request)
        }
    }
}
