/*
 * Contract for objects that execute JSON commands and report which command names they accept.
 */
package com.renvivex.cc.server.base

import org.json.JSONObject

interface IServiceHandler {

    fun handleCommand(commandObj: JSONObject, replier: IServiceReplier?)

    fun hasCommand(command: String): Boolean
}
