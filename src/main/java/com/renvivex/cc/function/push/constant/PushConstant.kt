/*
 * Names the call notification channel, the push channel, the extras key and an empty-string
 * constant.
 */
package com.renvivex.cc.function.push.constant

object PushConstant {
    const val NOTIFICATION_MEDIA_CALL_CHANNEL = "audio-video-call"
    const val PUSH_CHANNEL_RENVIVEX = "renvivex"
    const val KEY_EXTRAS = "extras"
    const val EMPTY = ""
}
