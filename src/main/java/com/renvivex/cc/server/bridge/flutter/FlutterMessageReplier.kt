/*
 * Adapts a Flutter channel reply to ICommandReplier; reply ignores the command and sends only the
 * result back.
 */
package com.renvivex.cc.server.bridge.flutter

import com.renvivex.cc.server.handler.base.ICommandReplier
import io.flutter.plugin.common.BasicMessageChannel
import org.json.JSONObject

class FlutterMessageReplier(private val replier: BasicMessageChannel.Reply<Any?>) :
    ICommandReplier {

    override fun reply(command: JSONObject?, result: Any?) {
        replier.reply(result)
    }
}
