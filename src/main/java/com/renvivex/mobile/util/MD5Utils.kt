package com.renvivex.mobile.util

import java.security.MessageDigest

class MD5Utils {
    companion object {
        /**
         * MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
         */
        fun toMd5(text: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
