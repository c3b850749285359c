/*
 * Compile-time strings for building requests: charset, JSON type names, form media type, HTTP
 * method names and an HMAC algorithm name.
 */
package com.renvivex.mobile.net

class OKHttpConstant {
    companion object {
        const val DEFAULT_CHARACTER_SET = "UTF-8"
        const val JSON_SUB_TYPE = "json"
        const val JSON_CONTENT_TYPE = "application/json"
        /**
         * Built from the charset constant, so it reads application/x-www-form-urlencoded;
         * charset=UTF-8.
         */
        const val POST_MEDIA_TYPE = "application/x-www-form-urlencoded; charset=$DEFAULT_CHARACTER_SET"
        const val EMPTY = ""
        const val POST = "POST"
        const val PUT = "PUT"
        const val DELETE = "DELETE"

        /**
         * 算法.
         */
        const val HMAC_SHA_1 = "HmacSHA1"
    }
}
