/*
 * Dispatches JSON commands to handler lambdas that subclasses register under command strings. A
 * command's optional "extras" object is passed to the lambda along with the caller's replier or,
 * when that is null, the default replier given to the constructor.
 */
package com.renvivex.cc.server.base

import android.util.Log
import org.json.JSONObject

abstract class BaseServiceHandler(private val defaultReplier: IServiceReplier?) : IServiceHandler {

    /**
     * Sorted by command key; a later registration under the same key replaces the earlier one.
     */
    val handlers = sortedMapOf<String, (extras: JSONObject?, replier: IServiceReplier?) -> Unit>()

    override fun handleCommand(commandObj: JSONObject, replier: IServiceReplier?) {
        try {
            var command = commandObj.getString("command")
            var extras = if (commandObj.has("extras")) commandObj.getJSONObject("extras") else null
            handlers[command]?.invoke(extras, replier ?: defaultReplier)
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, including a missing "command" key or an
            // exception thrown inside a handler.
            Log.e(TAG, "BaseServiceHandler", e)
        }
    }

    override fun hasCommand(command: String): Boolean {
        return handlers.containsKey(command)
    }

    companion object {
        private const val TAG = "BaseServiceHandler"
    }
}
