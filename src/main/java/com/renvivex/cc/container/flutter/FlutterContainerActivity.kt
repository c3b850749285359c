/*
 * Hosts one Flutter screen that a router request opens. The engine comes from
 * FlutterContainerHelper; when it is configured, the activity builds a FlutterBridge on a fixed
 * channel and hands it the command handlers. After the first Flutter frame, it parses the
 * RouterRequest JSON from the "request" intent extra and sends its path and pathExtras to Flutter
 * as "action_flutter_container_info". The bridge must exist by then, so configureFlutterEngine has
 * to run before onFlutterUiDisplayed, which Flutter's activity lifecycle provides.
 */
package com.renvivex.cc.container.flutter

import android.content.Context
import android.view.ViewGroup

import com.renvivex.cc.constant.BaseConstant
import com.renvivex.cc.container.IContainerActivity
import com.renvivex.cc.server.bridge.flutter.FlutterBridge
import com.renvivex.cc.server.container.flutter.FlutterContainerHelper
import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.business.CloudClassCommandHandler
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.cc.util.gson.GsonUtils

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

import org.json.JSONObject

class FlutterContainerActivity : FlutterActivity(),IContainerActivity {
    /**
     * Assigned in init; reading it before configureFlutterEngine has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFlutterBridge: FlutterBridge
    private val mCommandHandlerList = mutableListOf<ICommandHandler>()


    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return FlutterContainerHelper.createFlutterEngine(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        init(flutterEngine)
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        findViewById<ViewGroup>(android.R.id.content).let {
            // The first child of the content view is cast to ViewGroup, and post defers the send
            // to a later pass of the UI thread's queue.
            val view = it.getChildAt(0) as ViewGroup
            view.post {
                // The intent must carry a RouterRequest as a JSON string under "request".
                val request = GsonUtils.newInstance().fromJson(intent.getStringExtra("request"), RouterRequest::class.java)
                val path = request.path
                val pathExtras = request.pathExtras
                val params = JSONObject()
                params.put("path", path)
                params.put("pathExtras",pathExtras)
                mFlutterBridge.executeActionToClient("action_flutter_container_info",params)
            }
        }
    }


    /**
     * Handlers are built before the bridge, so the list is already filled when
     * setCommandHandlerList receives it.
     */
    fun init(flutterEngine: FlutterEngine) {
        initServiceHandler()
        mFlutterBridge = FlutterBridge.FlutterBridgeBuilder(flutterEngine)
            .setBridgeChannelName("com_renvivex_cc_flutter_native_message_channel")
            .create()

        mFlutterBridge.setCommandHandlerList(mCommandHandlerList)
    }

    private fun initServiceHandler() {
        // Clearing first keeps a repeated init from registering CloudClassCommandHandler twice.
        mCommandHandlerList.clear()
        mCommandHandlerList.add(CloudClassCommandHandler())
    }


    override fun getTag(): String {
        val request = intent.getStringExtra("request")
        if (request.isNullOrBlank()) {
            return BaseConstant.EMPTY
        }
        val routerRequest = GsonUtils.newInstance().fromJson(request, RouterRequest::class.java)
        // Path takes priority over url: a request with path "a" and url "b" gives the tag "a".
        return routerRequest.path ?: routerRequest.url!!
    }
}
