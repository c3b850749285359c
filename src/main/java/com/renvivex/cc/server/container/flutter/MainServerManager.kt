/*
 * Builds the native side of the Flutter bridge. init fills a fresh handler list in a fixed order
 * (router, cloud class, common), creates a FlutterBridge on the given engine with the shared
 * channel name, and hands it that list.
 */
package com.renvivex.cc.server.container.flutter

import com.renvivex.cc.server.bridge.IBridge
import com.renvivex.cc.server.bridge.flutter.FlutterBridge
import com.renvivex.cc.server.handler.base.ICommandHandler
import com.renvivex.cc.server.handler.business.CloudClassCommandHandler
import com.renvivex.cc.server.handler.business.CommonCommandHandler
import com.renvivex.cc.server.handler.business.router.RouterCommandHandler
import io.flutter.embedding.engine.FlutterEngine

object MainServerManager {

    private const val TAG = "server"

    private var mFlutterBridge: FlutterBridge? = null
    private var mCommandHandlerList: MutableList<ICommandHandler> = mutableListOf()

    fun init(flutterEngine: FlutterEngine) {
        initServiceHandler()

        mFlutterBridge = FlutterBridge.FlutterBridgeBuilder(flutterEngine)
            .setBridgeChannelName(FlutterConstant.BRIDGE_CHANNEL_NAME).create()
        mFlutterBridge?.setCommandHandlerList(mCommandHandlerList)
    }

    private fun initServiceHandler() {
        // Clearing first keeps a repeated init from stacking duplicate handlers in the list.
        mCommandHandlerList.clear()

        val routerCommandHandler = RouterCommandHandler()
        val cloudClassCommandHandler = CloudClassCommandHandler()
        val commonCommandHandler = CommonCommandHandler()
        mCommandHandlerList.add(routerCommandHandler)
        mCommandHandlerList.add(cloudClassCommandHandler)
        mCommandHandlerList.add(commonCommandHandler)
    }


    /**
     * Null until init has run.
     */
    fun getBridge(): IBridge? {
        return mFlutterBridge
    }

}
