/*
 * Brings the app's current task to the foreground with ActivityManager.moveTaskToFront and then
 * starts the intent. It qualifies only below Android 10, and only when the application reports a
 * non-zero current task id.
 */
package com.renvivex.cc.util.starter

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.renvivex.cc.CloudClassApplication

/**
 * StarterByTask
 *
 * Display the task to the most front then call the task activity
 */
class StarterByTask: Starter() {

    override fun handle(context: Context, intent: Intent) {
        moveToFront(context)
        context.startActivity(intent)
    }

    override fun satisfy(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && CloudClassApplication.getInstance().getCurrentTaskId() != 0
    }

    private fun moveToFront(context: Context) {
        var manager: ActivityManager? = null
        val taskId = CloudClassApplication.getInstance().getCurrentTaskId()
        // A task id of 0 is treated as no task, matching satisfy, so nothing is moved.
        if (taskId != 0) {
            manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            manager?.moveTaskToFront(taskId, 0)
            manager?.moveTaskToFront(taskId, 0)
        }
    }
}
