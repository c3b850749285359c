/*
 * Declares an IServiceReplier built from a Flutter channel reply, adding no members.
 */
package com.renvivex.cc.server.base

import io.flutter.plugin.common.BasicMessageChannel

class FlutterMessageReplier(replier: BasicMessageChannel.Reply<Any>) : IServiceReplier
