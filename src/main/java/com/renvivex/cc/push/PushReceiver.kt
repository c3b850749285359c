/*
 * Push-library broadcasts are handled here by action. Connection changes and received
 * notifications are only logged, while opened notifications are passed to NotificationHelper.
 * Custom messages whose JSON has a recognised commandName are acted on. For an incoming call while
 * the app is not in the foreground, it builds a call layout with pick-up and hang-up buttons and
 * hands MainActivity a launch intent through Starter. A received call message that is not stopped
 * by the alias check or a failure, and every handled cancel message, are forwarded through
 * ServerManager. Button taps are sent with the same action that MainActivity registers its click
 * receiver for.
 */
package com.renvivex.cc.push

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import com.renvivex.cc.MainActivity
import com.renvivex.cc.R
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.push.helper.NotificationHelper
import com.renvivex.cc.server.ServerManager
import com.renvivex.cc.util.AppUtils
import com.renvivex.cc.util.starter.Starter
import com.renvivex.cc.util.starter.StarterCallback
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject

/**
 * 该类用来接收推送通知消息下发
 */
class PushReceiver : BroadcastReceiver() {
    companion object {
        /**
         * This builds a dump of every entry for logging, one "\nkey:<key>, value:<value>" per key.
         * A bundle holding only id=5 gives "\nkey:id, value:5", and a null bundle gives an empty
         * string.
         */
        private fun bundleToString(bundle: Bundle?): String {
            if (bundle == null) {
                return ""
            }
            val stringBuilder = StringBuilder()
            for (key in bundle.keySet()) {
                stringBuilder.append("\nkey:").append(key).append(", value:").append(bundle[key])
            }
            return stringBuilder.toString()
        }
    }

    /**
     * This creates the broadcast fired by a call-notification button. It carries the tapped view
     * id, the push message id and the raw message JSON for the receiver MainActivity registers for
     * this action.
     */
    private fun createClickPendingIntent(
        context: Context,
        requestCode: Int,
        viewId: Int,
        msgId: Int,
        extra: String?
    ) : PendingIntent {
        val intent = Intent("action_click_server_notification")
        intent.putExtra("key_click_view_id", viewId)
        intent.putExtra("key_extra", extra)
        intent.putExtra("key_click_msg_id", msgId)
        // Android ignores extras when matching PendingIntents, so each caller passes its view id
        // as requestCode to keep the hang-up and pick-up intents apart. FLAG_CANCEL_CURRENT
        // replaces an earlier intent with the same code, so stale extras are not reused.
        return PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    @RequiresApi
    override fun onReceive(context: Context?, intent: Intent?) {
        // A broadcast with no action or no extras can't match any branch, so it is dropped.
        if (intent?.action.isNullOrBlank() || intent?.extras == null) {
            return
        }
        val extras = intent.extras
        val action = intent.action
        Log.d(
            "RenvivexPushReceiver", "[PushReceiver] onReceive - $action, extras: ${bundleToString(
                extras
            )}"
        )
        when (action) {
            "com.renvivex.library.mc.intent.CONNECTION_CHANGED" -> {
                val isConnected = extras?.getBoolean("extra_is_connected", false)
                Log.d("RenvivexPushReceiver", "[PushReceiver] renvivexPush Connect: $isConnected")
            }
            "com.renvivex.library.push.intent.NOTIFICATION_RECEIVED" -> {
                // These values are read, and only the notification id is logged; nothing else
                // happens for this action.
                val notificationId = extras?.getInt("extra_notification_id", -1)
                val messageId = extras?.getLong("extra_message_id", -1)
                Log.d(
                    "RenvivexPushReceiver",
                    "[PushReceiver] 接收到推送下来的通知: $notificationId"
                )
            }
            "com.renvivex.library.push.intent.NOTIFICATION_OPENED" -> {
                Log.d("RenvivexPushReceiver", "[PushReceiver] 用户点击打开了通知")
                try {
                    // A missing key gives the empty default. The click is handed to
                    // NotificationHelper whether or not the extra is present; only the log line
                    // differs.
                    val extraExtra = extras?.getString("extra_extra", "")
                    if (extraExtra != null && extraExtra.isNotEmpty()) {
                        Log.d("RenvivexPushReceiver", "extraExtra = $extraExtra")
                    } else {
                        Log.d("RenvivexPushReceiver", "extraExtra = null")
                    }
                    NotificationHelper.handleNotificationClick(context, extraExtra)
                } catch (e: Exception) {
                    Log.e("RenvivexPushReceiver", "RenvivexPushReceiver", e)
                }
            }
            "com.renvivex.library.push.intent.MESSAGE_RECEIVED" -> {
                val extraMessage = extras?.getString("extra_message")
                val pushMessageId = extras?.getInt("extra_message_id")
                Log.d(
                    "RenvivexPushReceiver",
                    "[PushReceiver] 接收到推送下来的自定义消息 pushMessageId: $pushMessageId"
                )
                Log.d(
                    "RenvivexPushReceiver",
                    "[PushReceiver] 接收到推送下来的自定义消息 extraMessage: $extraMessage"
                )

                try {
                // The payload and the message id are both required; if either is missing, the
                // message is ignored without a log.
                if (!extraMessage.isNullOrBlank() && pushMessageId != null) {
                    // A malformed payload throws JSONException, which the catch below logs.
                    val extraMsgJsonObj = JSONObject(extraMessage)

                    // get returns Any, which is compared against the two string names below. A
                    // message with no commandName, or with any other name, is ignored.
                    if (extraMsgJsonObj.has("commandName")) {
                        when (extraMsgJsonObj.get("commandName")) {
                            "kidCallMsg" -> {
                                // 儿童端发过来的呼叫通知
                                val alias = UserSession.getAlias()
                                // PushOperationReceiver stores the alias only after a successful
                                // alias operation while logged in. Without it, return leaves
                                // onReceive entirely, so neither the notification nor the
                                // forwarding below happens.
                                if (alias.isNullOrBlank()) {
                                    return
                                }

                                // In the foreground only the forwarding below runs. If "data",
                                // "userName" or "faceTimeType" is missing, a JSONException is
                                // thrown; it is caught and logged below, and the forward is
                                // skipped too.
                                if (!AppUtils.isAppRunningForeground(context)) {
                                    val extraData = extraMsgJsonObj.getString("data")
                                    val extraDataObj = JSONObject(extraData)
                                    val userName = extraDataObj.getString("userName")
                                    val faceTimeType = extraDataObj.getString("faceTimeType")
                                    // Any faceTimeType other than "video" counts as a voice call,
                                    // for both the text and the icon.
                                    val faceNotifyContent = if (faceTimeType == "video") {
                                        "邀请你视频通话"
                                    } else {
                                        "邀请你语音通话"
                                    }

                                    val imgRes = if (faceTimeType == "video") {
                                        R.drawable.notification_call_video_icon
                                    } else {
                                        R.drawable.notification_call_audio_icon
                                    }

                                    // If context is null, this assertion throws
                                    // NullPointerException, which the outer catch logs, so no call
                                    // UI or forward happens.
                                    val packageName = context!!.packageName
                                    val remoteViews = RemoteViews(packageName, R.layout.audio_video_call_notify_layout)
                                    remoteViews.setTextViewText(R.id.notification_call_name_tv, userName)
                                    remoteViews.setTextViewText(R.id.notification_call_desc_tv, faceNotifyContent)
                                    remoteViews.setImageViewResource(R.id.notification_call_pick_up_iv, imgRes)

                                    // Each button's request code equals its view id, so a tap on
                                    // hang-up delivers key_click_view_id =
                                    // notification_call_hand_up_iv.
                                    remoteViews.setOnClickPendingIntent(R.id.notification_call_hand_up_iv, createClickPendingIntent(context, R.id.notification_call_hand_up_iv, R.id.notification_call_hand_up_iv, pushMessageId, extraMessage))
                                    remoteViews.setOnClickPendingIntent(R.id.notification_call_pick_up_iv, createClickPendingIntent(context, R.id.notification_call_pick_up_iv, R.id.notification_call_pick_up_iv, pushMessageId, extraMessage))

                                    // The launch intent carries the call channel id, the message
                                    // id and the ready RemoteViews, which is Parcelable, for
                                    // MainActivity to read; key_type is passed as 1.
                                    val intent = Intent(context, MainActivity::class.java)
                                    intent.putExtra("key_type", 1)
                                    intent.putExtra("key_channel_id", "audio-video-call")
                                    intent.putExtra("key_msg_id", pushMessageId)
                                    intent.putExtra("key_remote_views", remoteViews)

                                    // The callback reports 0 once the app is in the foreground and
                                    // -1 otherwise; how Starter uses that value is up to Starter.
                                    Starter.startActivityBg(context, intent, object : StarterCallback() {
                                        override fun judgeResult(): Int {
                                            return if (AppUtils.isAppRunningForeground(context)) {
                                                0
                                            } else {
                                                -1
                                            }
                                        }
                                    })
                                }

                                // The whole raw message is forwarded under "extras", in both the
                                // foreground and background cases.
                                val jsonObject = JSONObject()
                                jsonObject.put("extras", extraMessage)
                                ServerManager.sendAction("action_forward_through_msg", jsonObject)
                            }
                            "faceTimeCancelMsg" -> {
                                // 对端取消视频或语音通话服务端发过来的通知
                                NotificationHelper.cancelNotification(context!!, pushMessageId)
                                // After the call notification with this message id is cancelled,
                                // the cancel payload is forwarded in the same way as a call
                                // message.
                                val jsonObject = JSONObject()
                                jsonObject.put("extras", extraMessage)
                                ServerManager.sendAction("action_forward_through_msg", jsonObject)
                            }
                        }
                    }
                }
                } catch (e: Exception) {
                    Log.e("RenvivexPushReceiver", "RenvivexPushReceiver", e)
                }
            }
            "com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION" -> {
                try {
                    // The exception is read from the intent itself. Only a Throwable payload is
                    // posted to Bugly; anything else is ignored.
                    val serializableExtra = intent.getSerializableExtra("extra_uncaught_exception")
                    if (serializableExtra is Throwable) {
                        CrashReport.postCatchedException(serializableExtra)
                    }
                } catch (e: Exception) {
                    Log.e("RenvivexPushReceiver", e.message.toString())
                }
            }
        }
    }
}
