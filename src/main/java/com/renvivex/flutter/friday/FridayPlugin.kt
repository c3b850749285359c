/*
 * Bridges the Dart side to FridayEventHelper over the "friday_plugin" method channel. The init,
 * addCommonProps and onEvent calls are unpacked and forwarded. init also registers a listener that
 * sends every tracked event back to Dart as onFridayEventCallback, carrying action and params.
 * onAttachedToEngine must run first, because it sets the lateinit context and channel that the
 * handler and the listener use.
 */
package com.renvivex.flutter.friday

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FridayPlugin */
class FridayPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "friday_plugin")
        channel.setMethodCallHandler(this)

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                // A missing isDebug or key makes !! throw before init is reached and before
                // result.success is called.
                val isDebug = call.argument<Boolean>("isDebug")!!
                val key = call.argument<String?>("key")!!
                val props = call.argument<MutableMap<String, Any>?>("commonProps")
                FridayEventHelper.init(context, isDebug, key, props, object : FridayEventListener {
                    override fun onFridayEventCallback(action: String, params: Map<String, Any>) {
                        val map = mutableMapOf<String, Any?>()
                        map.run {
                            put("action", action)
                            put("params", params)
                        }
                        channel.invokeMethod("onFridayEventCallback", map)
                    }
                })
                // Reports true even when the helper ignores a repeated init.
                result.success(true)
            }
            "addCommonProps" -> {
                val key = call.argument<String?>("key")!!
                val value = call.argument<Any?>("value")
                FridayEventHelper.addCommonProps(key, value)
                result.success(null)
            }
            "onEvent" -> {
                val action = call.argument<String?>("action")!!
                val value = call.argument<MutableMap<String, Any>?>("params")
                // A null params argument is accepted, and the helper substitutes an empty map for
                // it.
                FridayEventHelper.onEvent(action, value)
                result.success(null)
            }
            else -> result.notImplemented()
        }

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
