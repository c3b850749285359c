/*
 * Handles broadcasts from the push and message-center libraries and dispatches on the intent
 * action. Notification arrivals and connection changes are only logged, notification taps go to
 * NotificationHelper, and uncaught library exceptions go to the crash reporter. Custom messages
 * are parsed as JSON and routed by their commandName. A kidCallMsg goes to handleReceiveLiveCall,
 * which may start FlutterMainActivity with a call notification layout. Any other command cancels
 * the call notification keyed by the hash of its callRoomId. Both routes forward the raw message
 * to the client through MainServerManager's bridge as action_forward_through_msg.
 */
package com.renvivex.cc.function.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.R
import com.renvivex.cc.app.UserSession
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.function.push.helper.NotificationHelper
import com.renvivex.cc.server.container.flutter.MainServerManager
import com.renvivex.cc.util.starter.Starter
import com.renvivex.cc.util.starter.StarterCallback
import com.renvivex.library.mc.RenvivexMessageCenter
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONException
import org.json.JSONObject

class PushReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "RenvivexPushReceiver"
        const val MSG_CONTENT = "msg_content"

        private fun getCid(): String {
            return try {
                if (RenvivexMessageCenter.isConnected()) {
                    RenvivexMessageCenter.getCID()
                } else {
                    "未知"
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message.toString())
                "未知"
            } catch (e: Throwable) {
                "未知"
            }
        }

        private fun getExtras(extrasMessage: String?) = try {
            if (extrasMessage.isNullOrEmpty()) {
                null
            } else {
                val msgObj = JSONObject(extrasMessage)
                if (msgObj.has("extras")) {
                    msgObj.getString("extras")
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
            null
        }

        private fun getCustomMessageId(extraMessage: String?): String? {
            return try {
                if (extraMessage.isNullOrEmpty()) {
                    null
                } else {
                    val msgObj = JSONObject(extraMessage)
                    if (msgObj.has(MSG_CONTENT)) {
                        msgObj.getString(MSG_CONTENT)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message.toString())
                null
            }
        }

        /**
         * Builds one "key, value" line per bundle entry for the debug log; a null bundle gives an
         * empty string.
         */
        private fun printBundle(bundle: Bundle?): String {
            if (bundle == null) {
                return ""
            }
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                sb.append("\nkey:$key, value:${bundle[key]}")
            }
            return sb.toString()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts without an action or extras are dropped, so the bundle used below is known to
        // be non-null.
        if (intent?.action.isNullOrBlank() || intent?.extras == null) {
            return
        }
        val bundle = intent.extras
        val action = intent.action
        Log.d(TAG, "[PushReceiver] onReceive - $action, extras: ${printBundle(bundle)}")
        when (action) {
            "com.renvivex.library.push.intent.NOTIFICATION_RECEIVED" -> {
                // If the library omitted the id, -1 is logged.
                val notificationId =
                    bundle?.getInt("extra_notification_id", -1).toString()
                Log.d(TAG, "[PushReceiver] 接收到推送下来的通知: $notificationId")
            }
            "com.renvivex.library.push.intent.MESSAGE_RECEIVED" -> {
                try {
                    val extraMessage = bundle?.getString("extra_message")
                    // Bundle.getLong returns 0 when the key is missing, so the null check below
                    // only fails if the bundle itself is null.
                    val pushMessageId =
                        bundle?.getLong("extra_message_id")
                    Log.d(TAG, "[PushReceiver] 接收到推送下来的自定义消息 pushMessageId: $pushMessageId")
                    Log.d(TAG, "[PushReceiver] 接收到推送下来的自定义消息 extraMessage: $extraMessage")
                    // CommandName对应的行为
                    if (extraMessage.isNullOrBlank() || pushMessageId == null) {
                        return
                    }
                    // A malformed payload throws here, and the catch below logs and drops the whole
                    // message.
                    val extraMessageObj = JSONObject(extraMessage)
                    if (extraMessageObj.has("commandName")) {
                        // The value is read as Any, so the string comparisons below are equality
                        // checks on that object.
                        val commandName = extraMessageObj["commandName"]
                        Log.d(TAG, "[PushReceiver] 接收到透传消息: $commandName")
                        if (commandName == "kidCallMsg") {
                            // 视频通讯-学生端收到视频和语音通话请求
                            handleReceiveLiveCall(context!!, extraMessageObj, pushMessageId, extraMessage)
                        } else {
                            // If there is no "data" object, callRoomId stays empty and its
                            // hashCode, 0, is used as the notification id.
                            var callRoomId = ""
                            if (extraMessageObj.has("data")) {
                                // "data" holds a JSON string that is parsed a second time. Invalid
                                // content throws, and the catch below drops the message.
                                val data = JSONObject(extraMessageObj.optString("data"))
                                callRoomId = data.optString("callRoomId")
                            }
                            // The call notification is posted under callRoomId.hashCode(), so a
                            // cancel command must use the same room id to remove it.
                            if (commandName == "faceTimeCancelMsg") {
                                (context!!.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                                    ?.cancel(callRoomId.hashCode())
                            }
                            // Runs for every command other than kidCallMsg, not just cancels.
                            NotificationHelper.cancelAppWithAudioVideoCall(context!!, callRoomId.hashCode())
                            // The client receives the whole original payload as one string under
                            // "extras", not as parsed JSON.
                            val extraObj = JSONObject().apply {
                                put("extras", extraMessage)
                            }
                            // With no bridge available the message is silently not forwarded.
                            MainServerManager.getBridge()?.executeActionToClient("action_forward_through_msg", extraObj)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message.toString())
                }
            }
            "com.renvivex.library.push.intent.NOTIFICATION_OPENED" -> {
                Log.d(TAG, "[PushReceiver] 用户点击打开了通知")
                try {
                    // Passes an empty or null value on as-is; NotificationHelper decides what a
                    // missing payload means.
                    val extraExtra = bundle?.getString("extra_extra", "")
                    if (extraExtra.isNullOrEmpty()) {
                        Log.d(TAG, "extraExtra = null")
                    } else {
                        Log.d(TAG, "extraExtra = $extraExtra")
                    }
                    NotificationHelper.handleNotification(context, extraExtra)
                } catch (e: Exception) {
                    Log.e(TAG, "RenvivexPushReceiver", e)
                }

            }
            "com.renvivex.library.mc.intent.CONNECTION_CHANGED" -> {
                Log.d(TAG, "[PushReceiver] renvivexPush Connect: ${bundle?.getBoolean("extra_is_connected", false)}")
            }
            "com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION" -> {
                try {
                    // The exception arrives serialized in the intent extras; anything that is not
                    // a Throwable is ignored.
                    val throwable = intent.getSerializableExtra("extra_uncaught_exception")
                    if (throwable is Throwable) {
                        CrashReport.postCatchedException(throwable)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message.toString())
                }
            }
        }
    }

    /**
     * Called only for kidCallMsg. Parse failures propagate to the catch in onReceive, which ends
     * the handling of this message.
     */
    @Throws(JSONException::class)
    private fun handleReceiveLiveCall(context: Context, extraMessageObj: JSONObject,
                                      pushMessageId: Long, extraMessage: String?) {
        // Without a login token the call is neither shown nor forwarded to the client.
        if (UserSession.getToken().isNullOrBlank()) {
            return
        }
        // In the foreground only the forwarding at the end runs, so the client itself must present
        // the incoming call.
        if (!CloudClassApplication.getInstance().isAppRunningForeground()) {
            // optString returns an empty string when "data" is missing, and parsing that throws
            // JSONException.
            val data = JSONObject(extraMessageObj.optString("data"))
            val callerName = data.optString("userName")
            val faceTimeType = data.optString("faceTimeType")
            val roomId = data.optString("callRoomId")
            // Only "video" picks the video text and icon; any other or missing type is treated as
            // a voice call.
            val callDescText = if (faceTimeType == "video") {
                "邀请你视频通话"
            } else {
                "邀请你语音通话"
            }
            val btnBgId = if (faceTimeType == "video") {
                R.drawable.notification_call_video_icon
            } else {
                R.drawable.notification_call_audio_icon
            }
            val recvRemoteView = RemoteViews(context.packageName, R.layout.live_call_notify_layout)
            recvRemoteView.setTextViewText(R.id.notification_call_name_tv, callerName)
            recvRemoteView.setTextViewText(R.id.notification_call_desc_tv, callDescText)
            recvRemoteView.setImageViewResource(R.id.notification_call_pick_up_iv, btnBgId)
            // The view id doubles as the request code, so the hang-up and pick-up PendingIntents
            // stay distinct and do not replace each other.
            recvRemoteView.setOnClickPendingIntent(R.id.notification_call_hand_up_iv,
                    getRemoteViewClickPendingIntent(context, R.id.notification_call_hand_up_iv,
                            R.id.notification_call_hand_up_iv, pushMessageId, extraMessage, roomId))
            recvRemoteView.setOnClickPendingIntent(R.id.notification_call_pick_up_iv,
                    getRemoteViewClickPendingIntent(context, R.id.notification_call_pick_up_iv,
                            R.id.notification_call_pick_up_iv, pushMessageId, extraMessage, roomId))

            // 打开app，然后前台界面显示来电页面
            val startIntent = Intent(context, FlutterMainActivity::class.java)
            startIntent.putExtra("key_type", 1)
            startIntent.putExtra("key_channel_id", "audio-video-call")
            startIntent.putExtra("key_msg_id", pushMessageId)
            startIntent.putExtra("key_room_id", roomId)
            // The RemoteViews is Parcelable, so the prepared notification layout travels inside
            // the activity intent.
            startIntent.putExtra("key_remote_views", recvRemoteView)
            // The callback reports 0 once the app has come to the foreground and -1 while it has
            // not.
            Starter.startActivityBg(context, startIntent, object : StarterCallback() {
                override fun judgeResult(): Int {
                    return if (CloudClassApplication.getInstance().isAppRunningForeground()) {
                        0
                    } else {
                        -1
                    }
                }
            })
        }

        // 将透传消息转发给客户端
        val extraObj = JSONObject().apply {
            put("extras", extraMessage)
        }
        MainServerManager.getBridge()?.executeActionToClient("action_forward_through_msg", extraObj)
    }

    private fun getRemoteViewClickPendingIntent(context: Context, requestCode: Int, viewId: Int,
                             msgId: Long, extraMessage: String?, callRoomId: String): PendingIntent {
        // The click is sent as a broadcast limited to this app's package, carrying the view id,
        // payload, message id and room id.
        val intent = Intent("action_click_server_notification")
        intent.setPackage(context.packageName)
        intent.putExtra("key_click_view_id", viewId)
        intent.putExtra("key_extra", extraMessage)
        intent.putExtra("key_click_msg_id", msgId)
        intent.putExtra("key_click_room_id", callRoomId)
        // FLAG_IMMUTABLE exists only from API 23. FLAG_CANCEL_CURRENT replaces an earlier
        // PendingIntent with the same request code, so a button always carries the latest call's
        // extras.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags)
    }
}
