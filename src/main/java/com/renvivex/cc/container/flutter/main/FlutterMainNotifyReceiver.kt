/*
 * Handles clicks on call notifications sent as ACTION_CLICK_SERVER_NOTIFICATION broadcasts. If a
 * room id is present, it first cancels that call's notification, keyed by the room id's hashCode.
 * When the "extras" string is present, it forwards it to Flutter as a pick-up or hang-up action
 * chosen by the clicked view id, brings the app forward on pick-up, and then collapses the status
 * bar.
 */
package com.renvivex.cc.container.flutter.main

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.renvivex.cc.R
import com.renvivex.cc.constant.ServerConstant
import com.renvivex.cc.function.push.helper.NotificationHelper
import com.renvivex.cc.server.container.flutter.MainServerManager

import org.json.JSONObject

class FlutterMainNotifyReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "ServerNotificationClickReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || ServerConstant.ACTION_CLICK_SERVER_NOTIFICATION != intent.action) {
            return
        }
        val extra = intent.getStringExtra(ServerConstant.KEY_EXTRA)
        // The default 0 matches neither button, so such a click only collapses the status bar.
        val clickId = intent.getIntExtra(ServerConstant.KEY_CLICK_VIEW_ID, 0)
        val roomId = intent.getStringExtra(ServerConstant.KEY_CLICK_ROOM_ID)
        if (!roomId.isNullOrEmpty()) {
            // The id is roomId.hashCode(), so the same room id always maps to the same
            // notification id.
            NotificationHelper.cancelAppWithAudioVideoCall(context!!, roomId.hashCode())
        }
        // This early return also skips collapseStatusBar.
        if (extra.isNullOrBlank()) {
            return
        }
        when (clickId) {
            R.id.notification_call_pick_up_iv -> {
                val params = JSONObject()
                params.put("extras", extra)
                MainServerManager.getBridge()?.executeActionToClient("action_click_notification_pick_up", params)
                bringAppToForeground(context!!, FlutterMainActivity::class.java)
            }
            R.id.notification_call_hand_up_iv ->{
                val params = JSONObject()
                params.put("extras", extra)
                MainServerManager.getBridge()?.executeActionToClient("action_click_notification_hand_up", params)
            }
        }
        collapseStatusBar(context)
    }

    private fun bringAppToForeground(context: Context, activityClass: Class<*>) {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans up to 20 running tasks and moves the first one whose base activity is in this
        // package to the front, with home behind it. It then starts activityClass with
        // FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs. If no task matches, nothing
        // happens.
        val runningTaskList = activityManager.getRunningTasks(20)
        for (taskInfo in runningTaskList) {
            if (taskInfo.baseActivity?.packageName != context.packageName) {
                continue
            }
            activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME)
            val intent = Intent(context, activityClass)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            break
        }
    }

    private fun collapseStatusBar(context: Context?) {
        if (context == null) return
        // Closes the notification shade through the ACTION_CLOSE_SYSTEM_DIALOGS system broadcast.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }
}
