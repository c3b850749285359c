/*
 * Holds the command strings that CloudClassServiceHandler registers under, each matching the
 * "command" field of incoming JSON.
 */
package com.renvivex.cc.server.handler

class CloudClassServerProtocol {

    companion object {
        const val COMMAND_SYNC_USER_INFO = "command_sync_user_info"
        const val COMMAND_LOGOUT = "command_logout"

        /**
         * 触发OTA升级
         */
        const val COMMAND_OTA = "command_ota"
        const val COMMAND_USER_AGREE = "command_user_agree"
    }
}
