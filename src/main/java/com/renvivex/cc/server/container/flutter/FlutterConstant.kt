/*
 * Holds the channel name under which the Flutter bridge is built.
 */
package com.renvivex.cc.server.container.flutter

class FlutterConstant {
    companion object {
        const val BRIDGE_CHANNEL_NAME = "com_renvivex_cc_flutter_native_message_channel"
    }
}
