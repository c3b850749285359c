/*
 * Handles clicks on the buttons of a server notification delivered as the broadcast
 * "action_click_server_notification". It cancels the clicked notification by id, then forwards the
 * notification's raw extras string to Flutter as a pick-up or hang-up action. Only pick-up also
 * brings the app's task to the front and starts MainActivity.
 */
package com.renvivex.cc.server

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvivex.cc.MainActivity
import com.renvivex.cc.R
import com.renvivex.cc.push.helper.NotificationHelper
import org.json.JSONObject

class ServerNotificationClickReceiver  : BroadcastReceiver() {

    companion object {
    }

    /**
     * Looks at up to 20 running tasks and uses the first one whose base activity belongs to this
     * package. That task is moved to the front, and the activity is then started with
     * FLAG_ACTIVITY_NEW_TASK. If no task matches, nothing happens.
     */
    private fun bringAppToFront(context: Context, activityClass: Class<*>) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(20)
        for (task in runningTasks) {
            val baseActivity = task.baseActivity
            if (baseActivity?.packageName.equals(context.packageName)) {
                activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME)
                val intent = Intent(context, activityClass)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                break
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == "action_click_server_notification") {
            // The default of -1 marks a missing id, so the notification is cancelled only when an
            // id was sent.
            val clickMsgId = intent.getIntExtra("key_click_msg_id", -1)
            val clickMsgJson = intent.getStringExtra("key_extra")
            val clickViewId = intent.getIntExtra("key_click_view_id", 0)
            if (clickMsgId != -1) {
                NotificationHelper.cancelNotification(context!!, clickMsgId)
            }
            // A blank extras string ends handling after the cancel, so no action reaches Flutter.
            if (clickMsgJson.isNullOrBlank()) {
                return
            }
            // Only the pick-up and hang-up view ids lead to an action. The default view id 0 and
            // any other id do nothing. The extras are passed on unparsed, as a string under the
            // "extras" key.
            when (clickViewId) {
                R.id.notification_call_pick_up_iv -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("extras", clickMsgJson)
                    ServerManager.sendAction("action_click_notification_pick_up", jsonObject)
                    bringAppToFront(context!!, MainActivity::class.java)
                }
                R.id.notification_call_hand_up_iv -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("extras", clickMsgJson)
                    ServerManager.sendAction("action_click_notification_hand_up", jsonObject)
                }
            }
        }
    }
}
