/*
 * Parses JSON commands and runs the lambda that handleProtocolMap holds under each command's
 * "command" string; subclasses fill the map in initHandlerMap. A string command is parsed into a
 * JSONObject and then takes the object path. The replier passed in is used if it is non-null,
 * otherwise the constructor default. An exception thrown during lookup or by a handler is logged
 * and, once a replier is known, answered with false.
 */
package com.renvivex.cc.server.handler.base

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

abstract class BaseCommandHandler(private val defaultReplier: ICommandReplier?) : ICommandHandler {

  companion object {
    private const val TAG = "BaseServiceHandler"
  }

  /**
   * Sorted by key, so getSupportTypes lists commands alphabetically; registering the same key
   * twice replaces the earlier lambda.
   */
  var handleProtocolMap = sortedMapOf<String, (JSONObject, ICommandReplier?) -> Unit>()

  override fun isSupportCommand(command: String): Boolean {
    return handleProtocolMap.containsKey(command)
  }

  @Throws(JSONException::class)
  override fun handleCommand(command: String, replier: ICommandReplier?) {
    JSONObject(command).let {
      handleCommand(it, replier)
    }
  }

  override fun handleCommand(commandObj: JSONObject, replier: ICommandReplier?) {
    // Stays null until the handler is resolved, so a command without a "command" field gets no reply
    var actionReplier: ICommandReplier? = null
    try {
      val command: String = commandObj.getString("command")
      val handler: ((JSONObject, ICommandReplier?) -> Unit)? = handleProtocolMap[command]
      actionReplier = replier ?: defaultReplier
      // An unregistered command leaves handler null, so nothing runs and no reply is sent.
      handler?.invoke(commandObj, actionReplier)
    } catch (e: Exception) {
      Log.e(TAG, "BaseServiceHandler", e)
      actionReplier?.reply(commandObj, false)
    }
  }

  override fun getSupportTypes(): List<String> {
    val types = mutableListOf<String>()
    types.addAll(handleProtocolMap.keys)
    return types;
  }

  protected fun hasExtraData(commandObj: JSONObject): Boolean {
    return commandObj.has("extras")
  }

  protected fun hasExtraSubData(commandObj: JSONObject, key: String): Boolean {
    // Checks "extras" first, because getExtraData throws JSONException when that key is absent.
    return commandObj.has("extras") && getExtraData(commandObj).has(key)
  }

  protected fun getExtraData(commandObj: JSONObject): JSONObject {
    return commandObj.getJSONObject("extras")
  }

  /**
   * Not called here; subclasses must call it before commands arrive, as CloudClassCommandHandler
   * does from init.
   */
  abstract fun initHandlerMap()
}
