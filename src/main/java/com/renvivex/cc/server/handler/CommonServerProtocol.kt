/*
 * Defines the command string for issuing a secondary verification step, handled by
 * CommonServiceHandler.
 */
package com.renvivex.cc.server.handler

class CommonServerProtocol {

    companion object {
        /**
         * 下发二次验证
         */
        const val COMMAND_TRIGGER_SECONDARY_CHECK = "command_trigger_secondary_check"
    }
}
