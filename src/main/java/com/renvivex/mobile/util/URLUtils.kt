/*
 * Parses a URL's query into a HashMap: the part after ? is split on & and each piece on =, and a
 * repeated key keeps its last value.
 */
package com.renvivex.mobile.util

class URLUtils {
    companion object {
        fun getURLRequestMap(URL: String): Map<String, String> {
            return getURLRequestMap(URL, true)
        }

        fun getURLRequestMap(
            URL: String,
            caseSensitive: Boolean
        ): Map<String, String> {
            val mapRequest = HashMap<String, String>()
            // Null when the URL has no ? or nothing after it, so the map comes back empty.
            val strURL = truncateUrlPage(URL, caseSensitive)
            if (strURL != null) {
                val arrSplit = strURL.split("[&]".toRegex()).dropLastWhile { it.isEmpty() }
                for (strSplit in arrSplit) {
                    // Only the first = separates key and value: a=b=c maps a to b and loses =c.
                    val arrSplitEqual = strSplit.split("[=]".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                    //解析出键值
                    if (arrSplitEqual.size > 1) {
                        //正确解析
                        mapRequest[arrSplitEqual[0].trim { it <= ' ' }] =
                            arrSplitEqual[1].trim { it <= ' ' }
                    } else {
                        // A key with no value, such as a or a=, maps to an empty string, and this
                        // key is not trimmed.
                        if (arrSplitEqual.isNotEmpty() && arrSplitEqual[0] != "") {
                            //只有参数没有值，值为空
                            mapRequest[arrSplitEqual[0]] = ""
                        }
                    }
                }
            }
            return mapRequest
        }

        private fun truncateUrlPage(strURL: String, caseSensitive: Boolean): String? {
            var strAllParam: String? = null
            var arrSplit: Array<String>? = null
            val strUrlString: String = if (caseSensitive) {
                strURL.trim { it <= ' ' }
            } else {
                // Lowercases the whole URL, so keys and values both come back lowercase.
                strURL.trim { it <= ' ' }.toLowerCase()
            }

            // Only the text between the first and second ? is kept, and a fragment is not removed:
            // x?a=1?b=2 gives a=1, and x?a=1#f gives a=1#f.
            arrSplit = strUrlString.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strUrlString.length > 1) {
                if (arrSplit.size > 1) {
                    if (arrSplit[1] != null) {
                        strAllParam = arrSplit[1]
                    }
                }
            }
            return strAllParam
        }
    }
}
