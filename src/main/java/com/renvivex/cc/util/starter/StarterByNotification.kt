/*
 * Turns a launch intent into a high-priority, call-category notification with a full-screen
 * intent, so the activity is opened through the notification system rather than started directly.
 * handle reads the title, content, room id, channel id and type from the intent extras.
 * sendNotificationFullScreen then cancels any earlier notification with the same id and posts a
 * new one built by one of two builders. The room id's hash is the notification id, so repeated
 * calls for one room replace each other. The NotificationManager is looked up once and cached in
 * manager.
 */
package com.renvivex.cc.util.starter

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.renvivex.cc.R

/**
 * 全屏通知通知启动（Android 8.0 以上手机启动）
 */
class StarterByNotification : Starter() {

    /**
     * Filled on first use by getNotificationManager; it stays null if the system service cannot be
     * cast, and then every notify and cancel is skipped.
     */
    private var manager: NotificationManager? = null

    override fun handle(context: Context, intent: Intent) {
        val type = intent.getIntExtra("key_type", 0)
        val appName = intent.getStringExtra("key_title")
        val content = intent.getStringExtra("key_content")
        val callRoomId = intent.getStringExtra("key_room_id")
        val channelId = intent.getStringExtra("key_channel_id")
        // With no channel id extra, nothing is posted and the call returns silently.
        channelId?.let { sendNotificationFullScreen(context, type, it, appName, content, callRoomId, intent) }
    }

    override fun satisfy(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    private fun getNotificationManager(context: Context): NotificationManager? {
        if (manager == null) {
            manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        }
        return manager
    }

    private fun sendNotificationFullScreen(context: Context, callType: Int, channelId: String,
                                           appName: String?, content: String?, callRoomId: String?, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null room id still gives a stable id, because Kotlin's hashCode on a null String?
            // returns 0, so all calls without a room id share notification 0.
            clearNotification(context, callRoomId.hashCode())
            // 类型 1 为带自定义视图的来电通知
            if (callType == 1) {
                val notification = getMediaPhoneCallNotificationQ(context, channelId, appName, content, intent)
                getNotificationManager(context)?.notify(callRoomId.hashCode(), notification)
            } else {
                val notification = getChannelNotificationQ(context, channelId, appName, content, intent)
                getNotificationManager(context)?.notify(callRoomId.hashCode(), notification)
            }
        }
    }

    private fun clearNotification(context: Context, notificationId: Int) {
        getNotificationManager(context)?.cancel(notificationId)
    }

    private fun getChannelNotificationQ(context: Context, channelId: String, appName: String?, content: String?, intent: Intent): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
        // one PendingIntent, whose extras are replaced by the latest intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentTitle(appName)
            .setSmallIcon(R.drawable.ic_launcher_small)
            .setContentText(content)
            .setSound(null)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setFullScreenIntent(pendingIntent, true)

        return builder.build()
    }

    /**
     * 使用自定义视图的全屏来电通知
     */
    private fun getMediaPhoneCallNotificationQ(context: Context, channelId: String, appName: String?, content: String?, intent: Intent): Notification {
        // This is null when the extra is absent, and then no custom content view is applied.
        val remoteViews = intent.getParcelableExtra<RemoteViews?>("key_remote_views")

        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(context, channelId)
            .setCustomContentView(remoteViews)
            .setSmallIcon(R.drawable.ic_launcher_small)
            .setContentTitle(appName)
            .setContentText(content)
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)

        return builder.build()
    }
}
