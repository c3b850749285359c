/*
 * Contract for handlers that list the command names they accept and run commands given as JSON
 * text or objects.
 */
package com.renvivex.cc.server.handler.base

import org.json.JSONException
import org.json.JSONObject

interface ICommandHandler {

    fun isSupportCommand(type: String): Boolean;

    @Throws(JSONException::class)
    fun handleCommand(command: String, replier: ICommandReplier?)

    fun handleCommand(commandObj: JSONObject, replier: ICommandReplier?)

    fun getSupportTypes(): List<String>;
}
