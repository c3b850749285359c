/*
 * Main Flutter activity that starts the shared server bridge and routes requests and push checks
 * into Flutter. Configuring the engine loads the mmkv native library on API 21 and 22, initialises
 * MainServerManager with the engine, and registers the notification-click receiver and EventBus;
 * onDestroy undoes these registrations. A route request in the intent is forwarded to Flutter once
 * the first frame is shown or when a new intent arrives. Push status is checked on each onStart
 * and when the user agrees to the privacy protocol, through one delayed runnable on the main
 * looper.
 */
package com.renvivex.cc.container.flutter.main

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

import com.getkeepsafe.relinker.ReLinker
import com.renvivex.cc.constant.BaseConstant
import com.renvivex.cc.constant.ServerConstant
import com.renvivex.cc.function.push.helper.PushManager
import com.renvivex.cc.model.event.NativeServerEvent
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.cc.server.container.flutter.MainServerManager
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.cc.util.gson.GsonUtils

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FlutterMainActivity : FlutterActivity() {

    private val TAG = "main"
    /**
     * True while a check is posted but has not run yet, so repeated onStart calls cannot stack
     * runnables.
     */
    private var mIsCheckingPushConnectStatus = false
    /**
     * loginPush runs only on the first completed check for each activity instance.
     */
    private var mShouldCheckPushAliasStatus = true
    private val mHandler = Handler(Looper.getMainLooper())
    private val mCheckPushConnectRunnable = Runnable {
        PushManager.getInstance().checkAndReConnect()
        mIsCheckingPushConnectStatus = false
        if (mShouldCheckPushAliasStatus) {
            PushManager.getInstance().loginPush()
            mShouldCheckPushAliasStatus = false
        }
    }

    // 通知点击广播接收器
    private val mServerNotificationClickReceiver = FlutterMainNotifyReceiver()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Runs before MainServerManager.init, so on API 21 and 22 the library is requested before
        // anything the bridge starts.
        initNativeSO()

        MainServerManager.init(flutterEngine)

        // Both registrations are undone in onDestroy and must stay paired with it.
        registerBroadcastReceiver()
        EventBus.getDefault().register(this)
    }

    /**
     * On API 21 and 22 only, loads "mmkv" through ReLinker; on every other version this does
     * nothing.
     */
    private fun initNativeSO() {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP ||
            android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            ReLinker.loadLibrary(applicationContext, "mmkv", object : ReLinker.LoadListener {
                override fun success() {
                }

                override fun failure(t: Throwable?) {
                }
            })
        }
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
        // The route is sent only after the first frame, so the Flutter side exists to receive it.
        parseRouteIntent(intent)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Handles a new request delivered to this running activity.
        parseRouteIntent(newIntent)
    }

    override fun onStart() {
        super.onStart()
        checkPushStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending push check so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(mCheckPushConnectRunnable)
        unregisterReceiver(mServerNotificationClickReceiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Example: request {"path":"p"} with cross_action "open" sends "open" with {"path":"p"};
     * JSONObject.put with a null value drops the key, so url and pathExtras are left out. Without
     * cross_action nothing is sent, but the request is still removed.
     */
    private fun parseRouteIntent(intent: Intent) {
        val crossAction = intent.getStringExtra(BaseConstant.KEY_CROSS_ACTION)
        val request = intent.getStringExtra("request")
        if (!request.isNullOrBlank()) {
            val routerRequest =
                GsonUtils.newInstance().fromJson(request, RouterRequest::class.java)
            val params = JSONObject()
            params.put("url", routerRequest?.url)
            params.put("path", routerRequest?.path)
            params.put("pathExtras",routerRequest?.pathExtras)
            if (!crossAction.isNullOrBlank()) {
                MainServerManager.getBridge()?.executeActionToClient(crossAction, params)
            }
            // Removing the extra stops this intent from being routed a second time.
            intent.removeExtra("request")
        }
    }


    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ServerConstant.ACTION_CLICK_SERVER_NOTIFICATION)
        // On Android 13 and later the receiver is registered as not exported, so it does not get
        // broadcasts from other apps.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mServerNotificationClickReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mServerNotificationClickReceiver, intentFilter)
        }
    }

    private fun checkPushStatus() {
        // Both conditions are needed: no check before privacy consent, and no second post while
        // one is pending.
        if (ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol() && !mIsCheckingPushConnectStatus) {
            mIsCheckingPushConnectStatus = true
            // The check runs 500 ms later on the main looper.
            mHandler.postDelayed(mCheckPushConnectRunnable, 500)
        }
    }

    /**
     * Delivered on the main thread, so the flags are only touched from the main looper, as in the
     * runnable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeServerEvent(event: NativeServerEvent) {
        if (event.type == NativeServerEvent.TYPE_USER_AGREE) {
            checkPushStatus()
        }
    }
}
