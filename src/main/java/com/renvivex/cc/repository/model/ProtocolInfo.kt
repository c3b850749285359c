/*
 * Serializable record describing an agreement document by identifier, name, link, version and a
 * numeric type code.
 */
package com.renvivex.cc.repository.model

import java.io.Serializable

data class ProtocolInfo(
    val uid: String?,
    val name: String?,
    val url: String?,
    val version: Int?,
    val type: Int?
) : Serializable {
    /**
     * The values expected in type; the constructor itself accepts any Int, or null.
     */
    companion object {
        /**
         * 隐私协议类型：privacy
         */
        const val PRIVACY_TYPE: Int = 0

        /**
         * 服务协议类型：service
         */
        const val SERVICE_TYPE: Int = 1
    }
}
