/*
 * Bridges Flutter and native code over a single JSON BasicMessageChannel. Incoming messages are
 * parsed as JSON objects and dispatched by their "command" field to the registered service
 * handlers, each of which replies through a FlutterMessageReplier. Outgoing events use sendAction,
 * which wraps a name and parameters into an envelope. init must run before messages can flow,
 * because until then the channel is null and sendMessage drops everything.
 */
package com.renvivex.cc.server

import android.util.Log
import com.renvivex.cc.server.base.FlutterMessageReplier
import com.renvivex.cc.server.base.IServiceHandler
import com.renvivex.cc.server.base.IServiceReplier
import com.renvivex.cc.server.handler.CloudClassServiceHandler
import com.renvivex.cc.server.handler.CommonServiceHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.JSONMessageCodec
import org.json.JSONException
import org.json.JSONObject

object ServerManager {

    private var messageChannel: BasicMessageChannel<Any>? = null

    private var serviceHandlers: MutableList<IServiceHandler> = mutableListOf()

    private fun handleCommand(
        command: String,
        params: JSONObject,
        replier: IServiceReplier
    ) {
        Log.d("server", "handleCommand : $params")
        // The handlers are checked in the order they were registered, common first and then cloud
        // class. The first one that claims the command handles it. A command that no handler
        // claims gets no reply.
        for (serviceHandler in serviceHandlers) {
            if (serviceHandler.hasCommand(command)) {
                serviceHandler.handleCommand(params, replier)
                break
            }
        }
    }

    private fun initMessageChannel(flutterEngine: FlutterEngine) {
        val dartExecutor = flutterEngine.dartExecutor
        val binaryMessenger = dartExecutor.binaryMessenger
        val jsonMessageCodec = JSONMessageCodec.INSTANCE
        messageChannel =
            BasicMessageChannel(binaryMessenger, "com_renvivex_cc_flutter_native_message_channel", jsonMessageCodec)
        messageChannel?.setMessageHandler(object : BasicMessageChannel.MessageHandler<Any> {
            override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
                Log.d("server", "onMessage receive : $message")
                if (message == null) {
                    Log.e("server", "onMessage receive null command ")
                    return
                }
                try {
                    // The message is parsed from its string form. A message that is not a JSON
                    // object, or has no "command" key, throws JSONException. That exception is
                    // logged and no reply is sent.
                    val actionJo = JSONObject(message.toString())
                    val command = actionJo.getString("command")
                    val replier: IServiceReplier = FlutterMessageReplier(reply)
                    handleCommand(command, actionJo, replier)
                } catch (e: JSONException) {
                    Log.d("server", "onMessage parse error : ${e.message}")
                    e.printStackTrace()
                }
            }
        })
    }

    private fun initServiceHandlers() {
        // Clearing the list first keeps repeated init calls from registering duplicate handlers.
        serviceHandlers.clear()
        val commonServiceHandler = CommonServiceHandler()
        val cloudClassServiceHandler = CloudClassServiceHandler()
        serviceHandlers.add(commonServiceHandler)
        serviceHandlers.add(cloudClassServiceHandler)
    }

    fun init(flutterEngine: FlutterEngine) {
        // Handlers are registered before the channel handler is set, so the first incoming message
        // already finds them.
        initServiceHandlers()
        initMessageChannel(flutterEngine)
    }

    fun sendMessage(message: String) {
        messageChannel?.send(message)
    }

    /**
     * The envelope has the form {"action": <action>, "params": <params>}, where params stays a
     * nested object rather than a string.
     */
    fun sendAction(action: String, params: JSONObject) {
        val jsonObject = JSONObject()
        jsonObject.put("action", action)
        jsonObject.put("params", params)
        val data = jsonObject.toString()
        sendMessage(data)
    }
}
