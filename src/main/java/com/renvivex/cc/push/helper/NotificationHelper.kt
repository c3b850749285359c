/*
 * Turns notification actions into app behaviour: cancelling a shown notification by id, and
 * handling a click by opening the app and forwarding the notification's JSON extras to Flutter.
 * The NotificationManager and both open handlers are created lazily and cached in this singleton.
 * The handler used depends on whether the app is in the foreground at click time.
 */
package com.renvivex.cc.push.helper

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.server.ServerManager
import com.renvivex.cc.util.AppUtils
import org.json.JSONObject

object NotificationHelper {
    private var notificationManager: NotificationManager? = null
    private var foregroundHandler: OpenInForegroundHandler? = null
    private var backgroundHandler: OpenInBackgroundHandler? = null


    private fun getNotificationManager(context: Context): NotificationManager? {
        if (notificationManager == null) {
            notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        }
        return notificationManager
    }

    /**
     * The check runs on every click, so the same notification opens through
     * OpenInForegroundHandler while the app is visible and through OpenInBackgroundHandler
     * otherwise. Each handler is created once and then reused.
     */
    private fun getOpenHandler(): INotificationOpenHandler {
        val openHandler: INotificationOpenHandler = if (AppUtils.isAppRunningForeground(
                CloudClassApplication.getInstance().applicationContext
            )
        ) {
            if (foregroundHandler == null) {
                foregroundHandler = OpenInForegroundHandler()
            }
            foregroundHandler!!
        } else {
            if (backgroundHandler == null) {
                backgroundHandler = OpenInBackgroundHandler()
            }
            backgroundHandler!!
        }
        return openHandler
    }

    fun cancelNotification(context: Context, id: Int) {
        // Below Android O this does nothing, so the notification is not cancelled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getNotificationManager(context)!!
            notificationManager.cancel(id)
        }
    }

    /**
     * Empty or null extras are ignored. Extras without a "page" key only open the app. The value
     * "page_unknown" does nothing at all. Any other page opens the app and sends the whole extras
     * object to Flutter as "action_click_notification". Malformed JSON makes the org.json
     * constructor throw JSONException.
     */
    fun handleNotificationClick(context: Context?, extras: String?) {
        if (TextUtils.isEmpty(extras)) {
            return
        }
        val openHandler = getOpenHandler()
        val root = JSONObject(extras!!)
        if (root.has("page") == false) {
            openHandler.handleOpen(context)
            return
        }
        val page = root.getString("page")
        when (page) {
            "page_unknown" -> {
            }
            else -> {
                openHandler.handleOpen(context)
                ServerManager.sendAction("action_click_notification", root)
            }
        }
    }
}
