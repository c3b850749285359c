/*
 * Offers stateless static helpers: a connectivity check that can show a toast, a query-string
 * normalizer, and a lookup of the device's first routable interface address. sortUrlParams splits
 * a raw query into key/value pairs, has getEncodeString URL-encode values containing commas, sorts
 * the pairs by key and rejoins them with '&'. Along the way each pair either shrinks to "key="
 * when its value exceeds MAX_LENGTH, or has leading and trailing '+' stripped by trimEmptyString
 * and getReturnStr and then '+' and '@' percent-escaped.
 */
package com.renvivex.cc.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.util.Pair
import com.renvivex.cc.R
import com.renvivex.mobile.util.StringUtils
import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLEncoder

class NetworkUtil {

    companion object {
        private const val MAX_LENGTH = 100

        private const val DEFAULT_IP_ADDRESS = "0.0.0.0"

        private const val TAG = "net-util"

        /**
         * Returns true only when an active network exists and reports itself available; a null
         * context, no active network or any exception (logged) gives false.
         */
        fun checkNetWork(context: Context?): Boolean {
            if (context != null) {
                try {
                    val connectivityManager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    if (connectivityManager.activeNetworkInfo != null) {
                        val networkInfo = connectivityManager.activeNetworkInfo!!
                        return networkInfo.isAvailable
                    }
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }

            }
            return false
        }

        /**
         * The toast appears only when the check fails; the result is passed through unchanged.
         */
        fun checkNetworkAndShowErrorToast(context: Context?): Boolean {
            val isConnected = checkNetWork(context)
            if (!isConnected) {
                ToastUtil.showMessage(context, R.string.web_common_network_exception_and_check)
            }
            return isConnected
        }

        /**
         * 获取排序后的url参数
         * @param params 请求参数
         * @return 处理后的参数
         */
        @Throws(UnsupportedEncodingException::class)
        fun sortUrlParams(params: String?): String {
            if (StringUtils.isBlank(params)) {
                return ""
            }
            val paramArray: Array<String>
            val paraArray = ArrayList<Pair<String, String>>()
            val url = params!!
            // Without '&' the whole string is one pair; the split limit of 2 keeps later '=' in
            // the value, so "a=b=c" gives key a and value b=c.
            if (!url.contains("&")) {
                paramArray = url.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                val encodeStr = getEncodeString(paramArray)
                val encodePara = Pair(paramArray[0], encodeStr)
                paraArray.add(encodePara)
            } else {
                // Empty segments from "&&" or a trailing '&' are dropped; the input "&" leaves no
                // pairs and returns "" below.
                paramArray = url.split("&".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
                for (i in paramArray.indices) {
                    val splitArray =
                        paramArray[i].split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val encodeStr = getEncodeString(splitArray)
                    val encodePara = Pair(splitArray[0], encodeStr)
                    paraArray.add(encodePara)
                }
            }
            if (paraArray.size == 0) {
                return ""
            }
            // 排序
            if (paraArray.size > 1) {
                // Keys compare by String.compareTo, which is case-sensitive; the sort is stable,
                // so repeated keys keep their input order.
                paraArray.sortWith(Comparator { paramOne, paramTwo -> paramOne.first.compareTo(paramTwo.first) })
            }
            // 拼接成字符串
            val ret = StringBuilder()
            val paraArrayLength = paraArray.size
            var index = 1
            for (paramInfo in paraArray) {
                // second holds "key=value", so this is the encoded value's length: key "a" with a
                // 101-character value gives 103-1-1=101 > 100 and emits only "a=".
                if (paramInfo.second.length - paramInfo.first.length - 1 > MAX_LENGTH) {
                    ret.append(paramInfo.first + "=")
                } else {
                    val constParam = paramInfo.second
                    // Example: "q=+a+b+" trims to "q=a+b" and then becomes "q=a%2Bb"; the
                    // replacements apply to the key as well.
                    ret.append(
                        trimEmptyString(constParam)
                            .replace("+", "%2B")
                            .replace("@", "%40")
                    )
                }
                // index counts the pairs written, so '&' goes after every pair but the last.
                if (index < paraArrayLength) {
                    ret.append("&")
                    index++
                }
            }
            return ret.toString()
        }

        /**
         * 当value包含逗号时对value进行urlencode
         *
         * @param attr attr
         * @return value
         */
        @Throws(UnsupportedEncodingException::class)
        fun getEncodeString(attr: Array<String>): String {
            // One element means either no '=' or an empty value, since the split dropped the
            // trailing empty string; both yield "key=".
            if (attr.size == 1) {
                return attr[0] + "="
            }
            val query = attr[1]
            return if (query.contains(",")) {
                attr[0] + "=" + URLEncoder.encode(query, "UTF-8")
            } else {
                attr[0] + "=" + query
            }

        }

        // 去掉value首尾的 '+' 字符
        private fun trimEmptyString(returnStr: String): String {
            val paramArray =
                returnStr.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            // 为空key 或者 value为空值
            if (paramArray.size < 2) {
                return returnStr
            }
            // Kotlin encodes as UTF-8, where '+' is a single byte that never occurs inside a
            // multi-byte character, so trimming bytes cannot split a character.
            val byteMsg = paramArray[1].toByteArray()
            if (byteMsg.isNotEmpty()) {
                var end = byteMsg.size - 1
                var begin = 0
                while (end >= 0 && byteMsg[end] == '+'.toByte()) {
                    end--
                }
                while (begin <= end && byteMsg[begin] == '+'.toByte()) {
                    begin++
                }
                // The value held only '+', e.g. "k=++": end falls to -1 and begin stays 0, so the
                // value becomes empty.
                if (begin > end) {
                    return paramArray[0] + "="
                } else {
                    return getReturnStr(returnStr, paramArray, byteMsg, end, begin)
                }
            }
            return returnStr
        }

        private fun getReturnStr(
            returnStr: String,
            paraArray: Array<String>,
            byteMsg: ByteArray,
            end: Int,
            begin: Int
        ): String {
            if (end <= byteMsg.size - 1) {
                // Copies bytes begin..end inclusive: begin 1 and end 3 give 3 bytes, which are
                // decoded back as UTF-8.
                val returnValueByte = ByteArray(end + 1 - begin)
                for (j in begin..end) {
                    returnValueByte[j - begin] = byteMsg[j]
                }
                return paraArray[0] + "=" + String(returnValueByte)
            }
            return returnStr
        }

        fun getIPAddress(): String {
            try {
                val en =
                    NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val networkInterface =
                        en.nextElement()
                    val enumIpAddr =
                        networkInterface.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress =
                            enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress && !inetAddress.isLinkLocalAddress) {
                            return inetAddress.hostAddress.toString()
                        }
                    }
                }
                return DEFAULT_IP_ADDRESS
            } catch (ex: SocketException) {
                ex.printStackTrace()
            }
            return DEFAULT_IP_ADDRESS
        }
    }
}
