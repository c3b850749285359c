/*
 * Connects a Flutter engine with native command handlers over a JSON BasicMessageChannel.
 * FlutterBridgeBuilder creates the bridge, sets its channel name and then opens the channel; until
 * that happens mMessageChannel is null and outgoing sends are dropped. Incoming messages are
 * parsed as JSON objects with a "command" field: command_get_support_set is answered by the bridge
 * itself, and any other command goes to the first registered handler that supports it, together
 * with a replier wrapping the channel's reply. Outgoing actions are wrapped as {"action",
 * "params"} JSON text on the same channel.
 */
package com.renvivex.cc.server.bridge.flutter

import android.util.Log
import com.google.gson.Gson
import com.renvivex.cc.server.bridge.IBridge
import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.base.ICommandReplier
import com.renvivex.mobile.util.StringUtils
import com.renvivex.mobile.util.gson.GsonUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.JSONMessageCodec
import org.json.JSONException
import org.json.JSONObject

class FlutterBridge(private val flutterEngine: FlutterEngine) : IBridge {
    private var mMessageChannel: BasicMessageChannel<Any?>? = null
    private var mMessageChannelName: String =
        DEFAULT_MESSAGE_CHANNEL_NAME

    /**
     * List order matters: onHandleCommand dispatches to the first handler here that accepts a
     * command type.
     */
    private var mCommandHandlerList: MutableList<ICommandHandler> = ArrayList()

    private val mGson: Gson = GsonUtils.newInstance()

    private fun initMessageChannel() {
        mMessageChannel = BasicMessageChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            mMessageChannelName,
            JSONMessageCodec.INSTANCE
        )
        /**
         * 处理native 收到消息, 并进行处理;
         */
        mMessageChannel?.setMessageHandler(object : BasicMessageChannel.MessageHandler<Any?> {
            override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
                // Null messages are logged and dropped without calling reply.
                if (message == null) {
                    Log.e(TAG, "onMessage receive null command ")
                    return
                }
                try {
                    // The codec has already decoded the message; toString turns it back into JSON
                    // text, which onHandleCommand parses again into a JSONObject.
                    val replier: ICommandReplier = FlutterMessageReplier(reply)
                    onHandleCommand(message.toString(), replier)
                } catch (e: JSONException) {
                    Log.d(TAG, "onMessage parse error : " + e.message)
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 获取当前支持的处理的命令的集合
     *
     * @return 结果
     */
    override val supportCommandSet: String
        get() {
            // Each handler's types are appended in list order; duplicates across handlers are
            // kept, and with no handlers the result is "[]".
            val supportTypes: MutableList<Any?> = ArrayList()
            for (handler in mCommandHandlerList) {
                supportTypes.addAll(handler.getSupportTypes())
            }
            return mGson.toJson(supportTypes)
        }

    /**
     * 处理相关命令
     * 如果是异步返回 结果的,handler需要持有replier
     * @param commandJson 命令
     */
    @Throws(JSONException::class)
    override fun onHandleCommand(
        commandJson: String,
        replier: ICommandReplier,
    ) {
        // Blank text, or an object without a "command" key, is ignored and nothing is replied;
        // text that is not valid JSON makes the JSONObject constructor throw JSONException to the
        // caller.
        if (StringUtils.isBlank(commandJson)) {
            return
        }
        val command =
            JSONObject(commandJson)
        if (!command.has("command")) {
            return
        }
        val commandType = command.getString("command")
        if ("command_get_support_set" == commandType) {
            //同步返回命令的支持集合
            if (replier is FlutterMessageReplier) {
                replier.reply(command, supportCommandSet)
            } else {
                executeActionToClient(
                    "callback_get_support_set",
                    "key_get_support_set",
                    supportCommandSet
                )
            }
            return
        }
        // Only the first matching handler runs; if none matches, the command gets no reply.
        for (handler in mCommandHandlerList) {
            if (handler.isSupportCommand(commandType)) {
                handler.handleCommand(command, replier)
                break
            }
        }
    }


    /**
     * 通过JS 调用对应的action ,也就是执行对应的回调函数
     *
     * @param action 回调函数
     */
    override fun executeActionToClient(action: String) {
        // Before the channel has been created there is nothing to send on, so the action is
        // silently skipped.
        mMessageChannel?.send(action)
    }

    /**
     * 通过JS 调用对应的action ,也就是执行对应的回调函数
     *
     * @param action 回调函数
     * @param params  参数
     * @throws JSONException 异常
     */
    @Throws(JSONException::class)
    override fun executeActionToClient(
        action: String,
        params: JSONObject,
    ) {
        // E.g. action "a" with params {"k":1} is sent as the string
        // {"action":"a","params":{"k":1}}.
        val data = JSONObject()
        data.put("action", action)
        data.put("params", params)
        executeActionToClient(data.toString())
    }

    /**
     * 通过JS 调用对应的action ,也就是执行对应的回调函数
     *
     * @param action 回调函数
     * @param key    参数key
     * @param value  参数值
     */
    @Throws(JSONException::class)
    fun executeActionToClient(
        action: String, key: String, value: String,
    ) {
        // The value is stored as a string, so JSON text such as a support list is nested quoted,
        // e.g. {"key_get_support_set":"[\"x\"]"}.
        val params = JSONObject()
        params.put(key, value)
        val data = JSONObject()
        data.put("action", action)
        data.put("params", params)
        executeActionToClient(data.toString())
    }

    /**
     * 设置命令处理器
     *
     * @param handlerList
     */
    override fun setCommandHandlerList(handlerList: List<ICommandHandler>) {
        // The handlers are copied into the bridge's own list, so later changes to the caller's
        // list do not affect dispatch.
        mCommandHandlerList.clear()
        mCommandHandlerList.addAll(handlerList)
    }

    /**
     * 构造器
     *
     */
    class FlutterBridgeBuilder {
        private val flutterEngine:FlutterEngine;
        private var bridgeChannelName :String = "";

        constructor(flutterEngine: FlutterEngine) {
            this.flutterEngine = flutterEngine
        }


        fun setBridgeChannelName(channelName: String) :FlutterBridgeBuilder{
            this.bridgeChannelName = channelName
            return this
        }


        fun create() :FlutterBridge{
            val bridge =  FlutterBridge(flutterEngine)
            // The name must be assigned before initMessageChannel, which reads it when
            // constructing the channel.
            bridge.mMessageChannelName = bridgeChannelName
            bridge.initMessageChannel()
            return bridge
        }
    }

    companion object {
        const val TAG = "flutter_bridge"

        const val DEFAULT_MESSAGE_CHANNEL_NAME = "flutter_native_message_channel"

    }
}
