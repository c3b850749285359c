/*
 * Adds identification and signing headers to each outgoing OkHttp request before passing it down
 * the chain. Every request gets timestamp, method, encoded path, auth token and app headers. POST,
 * PUT and DELETE requests also get a JSON Content-Type and an x-signature, which getSignature
 * builds from the same timestamp, the path and an uppercase MD5 of the body text. Any exception is
 * rethrown as an IOException.
 */
package com.renvivex.cc.repository.net.interceptor

import android.text.TextUtils
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.repository.net.constant.NetworkConstant
import com.renvivex.cc.util.NetworkUtil
import com.renvivex.mobile.util.MD5Utils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.Locale

/**
 * 提交请求时，设置请求签名
 */
class RequestSignatureInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        // If building headers or signing throws, the request is not sent and the caller gets the
        // error; a failed send is not sent again.
        return try {
            val timestamp = System.currentTimeMillis().toString()
            // A null or blank token becomes an empty string, so the x-auth-token header is still
            // added, with an empty value.
            val token = UserSession.getToken()
                .takeUnless { it.isNullOrBlank() }
                .orEmpty()
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request is kept alongside these.
            val requestBuilder = request.newBuilder()
                .addHeader("x-timestamp", timestamp)
                .addHeader("x-mobile-version", "1.3.24")
                .addHeader("x-request-method", method)
                .addHeader("x-request-url", request.url.encodedPath)
                .addHeader("x-auth-token", token)
                .addHeader("x-auth-app", "renvivex-yunban-mobile")
            // Methods are matched ignoring case; GET and all other methods are sent with no
            // Content-Type and no signature.
            if (method.equals("POST", ignoreCase = true) ||
                method.equals("PUT", ignoreCase = true) ||
                method.equals("DELETE", ignoreCase = true)) {
                requestBuilder.addHeader("Content-Type", "application/json")
                var paraBodyStr = ""
                //body为null时，以空字符串参与签名
                if (request.body != null) {
                    // The body is written into a separate buffer only to read its text for
                    // hashing; the request that is sent keeps the original body object.
                    val buffer = Buffer()
                    request.body?.writeTo(buffer)
                    paraBodyStr = buffer.readUtf8()
                }
                //MD5加密
                paraBodyStr = MD5Utils.toMd5(paraBodyStr).uppercase()
                //生成签名
                val signature = getSignature(request, paraBodyStr, timestamp)
                //把签名放到header
                requestBuilder.addHeader("x-signature", signature)
            }
            chain.proceed(requestBuilder.build())
        } catch (ex: Exception) {
            // IOExceptions pass through as they are, and anything else, including failures raised
            // further down the chain, is wrapped, so callers only ever see IOException.
            throw if (ex is IOException) ex else IOException(ex)
        }
    }

    /**
     * 获取body为null的请求需要的请求数据
     * @return
     */
    private fun getParaForNullBody(
        request: Request,
        method: String,
    ): String {
        //DELETE的请求从url中提取
        return if (method.equals("DELETE", ignoreCase = true)) {
            // Only DELETE takes its data from the URL query; any other method yields an empty
            // string.
            getParaFromUrl(request)
        } else {
            ""
        }
    }

    /**
     * 从请求的url中获取参数
     * @param request
     * @return
     */
    private fun getParaFromUrl(request: Request): String {
        // The query is taken still percent-encoded and handed to NetworkUtil.sortUrlParams for
        // reordering.
        var paraStr = request.url.encodedQuery
        paraStr = NetworkUtil.sortUrlParams(paraStr)
        return paraStr
    }

    /**
     * 以utf8从buffer中读取参数值
     *
     * @param buffer
     * @return
     */
    private fun getParameterInUTF8(buffer: Buffer): String? {
        // Reading drains the buffer; non-empty text has every "%20" turned into "+", while empty
        // or null text is returned unchanged.
        var params: String? = buffer.readUtf8()
        params = if (!TextUtils.isEmpty(params)) {
            //将请求参数中的"%20"替换为"+"
            params!!.replace("%20", "+")
        } else {
            params
        }
        return params
    }


    /**
     * 生成签名
     * timestamp+":"+ url+":"+paraBodyStr+":"+ option
     * @param request
     * @param paraBodyStr
     * @param timestamp
     * @return
     */
    private fun getSignature(
        request: Request,
        paraBodyStr: String,
        timestamp: String,
    ): String {
        // encodedPath excludes the query and keeps escapes as sent, so for /api/a%20b?x=1 only
        // /api/a%20b is hashed; the resulting MD5 is upper-cased with the device's default locale.
        val signature = MD5Utils.toMd5(timestamp + ":" + request.url.encodedPath + ":"
                + paraBodyStr + ":" + NetworkConstant.OPTION_NUM)
        return signature.uppercase(Locale.getDefault())
    }

    companion object {
        private const val TAG = "RequestSignatureInterceptor"
    }
}
