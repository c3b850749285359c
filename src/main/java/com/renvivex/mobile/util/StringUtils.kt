package com.renvivex.mobile.util

class StringUtils {
    companion object {
        /**
         * True for null, empty or whitespace-only text.
         */
        fun isBlank(text: CharSequence?): Boolean {
            return text == null || text.isBlank()
        }
    }
}
