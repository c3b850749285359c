/*
 * Push setup waits until the user has agreed: onStart and a user-agree event both post one task to
 * the main looper 500 ms later. That task runs initPush every time, but runs login only the first
 * time in this activity instance. configureFlutterEngine wires up ServerManager, the
 * notification-click receiver and the EventBus subscription, and onDestroy undoes the last two and
 * drops any pending task.
 */
package com.renvivex.cc

import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.renvivex.cc.model.event.NativeServerEvent
import com.renvivex.cc.push.helper.PushManager
import com.renvivex.cc.server.ServerManager
import com.renvivex.cc.server.ServerNotificationClickReceiver
import com.renvivex.cc.service.config.ConfigBusinessInfo
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : FlutterActivity() {
    /**
     * This flag keeps at most one task queued at a time; the task clears it, so a later onStart
     * can post again.
     */
    private var scheduled = false
    /**
     * Only the first run of the task for this activity instance calls login; later runs just call
     * initPush.
     */
    private var initialPushPending = true
    private val handler = Handler(Looper.getMainLooper())
    private val delayedPushTask = object : Runnable {
        override fun run() {
            PushManager.getInstance().initPush()
            scheduled = false
            if (initialPushPending) {
                PushManager.getInstance().login()
                initialPushPending = false
            }
        }
    }
    private val notificationClickReceiver = ServerNotificationClickReceiver()

    private fun scheduleDelayedPush() {
        // Before agreement nothing is posted, so the TYPE_USER_AGREE event must call this again
        // once the user agrees.
        if (ConfigBusinessInfo.getInstance().isUserAgreed && !scheduled) {
            scheduled = true
            handler.postDelayed(delayedPushTask, 500)
        }
    }

    private fun registerNotificationReceiver() {
        val clickFilter = IntentFilter().apply {
            addAction("action_click_server_notification")
        }
        registerReceiver(notificationClickReceiver, clickFilter)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        ServerManager.init(flutterEngine)
        registerNotificationReceiver()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback stops a pending task from running after the activity is destroyed.
        handler.removeCallbacks(delayedPushTask)
        unregisterReceiver(notificationClickReceiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivery on the main thread keeps all reads and writes of the flags on the same thread as
     * the handler task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeServerEvent(event: NativeServerEvent) {
        if (event.type == NativeServerEvent.TYPE_USER_AGREE) {
            scheduleDelayedPush()
        }
    }

    override fun onStart() {
        super.onStart()
        scheduleDelayedPush()
    }
}
