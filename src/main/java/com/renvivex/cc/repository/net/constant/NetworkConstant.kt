/*
 * Holds string constants for HTTP methods, content types, request header names, request parameter
 * names, signing settings and response keys. They sit in a companion object so they can be reached
 * as NetworkConstant.X.
 */
package com.renvivex.cc.repository.net.constant

/**
 * @description 网络常量
 *
 */
class NetworkConstant {

    companion object {
        const val EMPTY = ""
        /**
         * A plain val rather than const, so unlike EMPTY it cannot appear in annotations or other
         * compile-time constants.
         */
        val OPTION_NUM = EMPTY
        const val POST = "POST"
        const val DELETE = "DELETE"
        const val PUT = "PUT"
        const val JSON_CONTENT_TYPE = "application/json"
        const val JSON_SUB_TYPE = "json"
        /**
         * The form-encoded body type, unlike the JSON type above.
         */
        const val POST_MEDIA_TYPE = "application/x-www-form-urlencoded; charset=UTF-8"

        const val HEADER_REQUEST_CHANNEL = "x-mobile-channel"
        const val HEADER_VERSION_NAME = "x-mobile-version"
        const val HEADER_SIGNATURE = "x-signature"
        const val HEADER_TIMESTAMP = "x-timestamp"
        const val HEADER_AUTH_APP = "x-auth-app"
        const val HEADER_AUTH_VERIFY_TYPE = "x-auth-verifyType"
        const val HEADER_TOKEN = "x-auth-token"
        const val HEADER_REQUEST_METHOD = "x-request-method"
        const val HEADER_REQUEST_URL = "x-request-url"
        const val HEADER_CONTENT_TYPE = "Content-Type"

        const val PARA_VERSION_NAME = "version"
        const val PARA_VERSION_CODE = "code"
        const val PARA_CHANNEL = "x-channel"
        const val PARA_DEVICE_ID = "deviceId"
        const val PARA_SIGNATURE = "signature"
        const val PARA_TIME_STAMP = "ts"
        const val PARA_APP_KEY = "appKey"

        const val DEFAULT_CHARACTER_SET = "UTF-8"
        /**
         * The standard Java algorithm name for an HMAC over SHA-1, as accepted by Mac.getInstance.
         */
        const val HMAC_SHA_1 = "HmacSHA1"

        const val KEY_STATUS_CODE = "statusCode"
        const val KEY_TOKEN_ID = "accessToken"
    }
}
