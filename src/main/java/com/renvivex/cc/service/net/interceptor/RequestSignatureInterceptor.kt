/*
 * Adds timestamp, version, method, path, token and app headers to every outgoing request. POST,
 * PUT and DELETE requests also get a JSON Content-Type and a signature header. The signature is an
 * uppercase MD5 of the timestamp, the URL path, the uppercase MD5 of the body and OPTION_NUM,
 * joined by colons.
 */
package com.renvivex.cc.service.net.interceptor

import com.renvivex.cc.app.UserSession
import com.renvivex.cc.service.net.constant.NetworkConstant
import com.renvivex.mobile.util.MD5Utils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException

class RequestSignatureInterceptor : Interceptor {

    companion object {
        const val HEADER_TIMESTAMP = "x-timestamp"
        const val HEADER_VERSION_NAME = "x-mobile-version"
        const val HEADER_SIGN = "x-signature"
        const val HEADER_AUTHORIZATION = "x-auth-token"
        const val HEADER_APP_KEY = "x-auth-app"
        const val HEADER_REQUEST_METHOD = "x-request-method"
        const val HEADER_REQUEST_URL = "x-request-url"
    }

    /**
     * Example: timestamp "1000", path "/a/b" and body hash H give the input "1000:/a/b:H:"
     * followed by OPTION_NUM, which is then hashed and uppercased. encodedPath excludes the query
     * string, so query parameters are not signed.
     */
    private fun getSignature(request: Request, body: String, timeStamp: String): String {
        val sb = StringBuilder()
        sb.append(timeStamp)
                .append(":")
                .append(request.url.encodedPath)
                .append(":")
                .append(body)
                .append(":")
                .append(NetworkConstant.OPTION_NUM)
        return MD5Utils.toMd5(sb.toString()).toUpperCase()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method

        try {
            val timeStamp = System.currentTimeMillis().toString()
            val token = UserSession.getToken()
            // A null or blank token is sent as an empty x-auth-token header rather than being left
            // out.
            val userToken: String = if (token.isNullOrBlank()) "" else token

            val signedRequest = request.newBuilder().apply {
                addHeader(HEADER_TIMESTAMP, timeStamp)
                // The version header always carries the literal "1".
                addHeader(HEADER_VERSION_NAME, 1.toString())
                addHeader(HEADER_REQUEST_METHOD, method)
                addHeader(HEADER_REQUEST_URL, request.url.encodedPath)
                addHeader(HEADER_AUTHORIZATION, userToken)
                addHeader(HEADER_APP_KEY, "your-app-id")
                // Method names are compared ignoring case; GET and any other method get neither a
                // Content-Type nor a signature.
                if(method.equals("POST", true) || method.equals("PUT", true)
                        || method.equals("DELETE", true)) {
                    addHeader("Content-Type", "application/json")
                    var requestBody = ""
                    // A missing body is hashed as an empty string, so POST, PUT and DELETE
                    // requests without a body are still signed.
                    if (request.body != null) {
                        val buffer = Buffer()
                        // The body is copied into a buffer only to be read as UTF-8 text for
                        // hashing; the request that is sent keeps its own body.
                        request.body!!.writeTo(buffer)
                        requestBody = buffer.readUtf8()
                    }

                    requestBody = MD5Utils.toMd5(requestBody).toUpperCase()
                    val sign = getSignature(request, requestBody, timeStamp)
                    addHeader(HEADER_SIGN, sign)
                }
            }.build()
            return chain.proceed(signedRequest)
        } catch (e: Exception) {
            // No unsigned request and no second send: the caller gets the error
            throw if (e is IOException) e else IOException(e)
        }
    }
}
