/*
 * Holds the shared field names for protocol messages (action, command, extras, params), plus the
 * command, parameter key and callback name used to ask for the supported command set.
 */
package com.renvivex.cc.server.protocol

class BaseProtocol {

    companion object {
        /**
         * Key naming the action entry of a message.
         */
        const val KEY_ACTION = "action"

        const val KEY_COMMAND = "command"

        /**
         * 扩展字段
         */
        const val KEY_EXTRA = "extras"

        /**
         * 参数键
         */
        const val KEY_PARAMS = "params"

        /**
         * [COMMAND_GET_SUPPORT_SET] 的参数键
         */
        const val KEY_GET_SUPPORT_SET = "key_get_support_set"

        /**
         * 获取支持Set命令，用于F容器获取支持的commands
         */
        const val COMMAND_GET_SUPPORT_SET = "command_get_support_set"

        /**
         * 获取支持Set命令返回值
         */
        const val CALLBACK_GET_SUPPORT_SET = "callback_get_support_set"

    }

}
