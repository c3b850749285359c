/*
 * Sends a handler's result back to the page only when the result is a JSONObject and the command
 * carried a callback object; otherwise the reply is dropped.
 */
package com.renvivex.cc.server.bridge.web

import com.renvivex.cc.server.handler.base.ICommandReplier
import org.json.JSONObject

class JSMessageReplier(private val bridge: JSBridge) : ICommandReplier {

    override fun reply(command: JSONObject?, result: Any?) {
        if (result is JSONObject && command != null && command.has("callback")) {
            val callback = command.getJSONObject("callback")
            bridge.executeCallbackToClient(callback, result)
        }
    }
}
