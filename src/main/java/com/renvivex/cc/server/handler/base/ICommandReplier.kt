/*
 * Callback that receives the original command and its result, such as a Boolean or a JSONObject.
 */
package com.renvivex.cc.server.handler.base

import org.json.JSONObject

interface ICommandReplier {

    fun reply(command: JSONObject?, result: Any?)
}
