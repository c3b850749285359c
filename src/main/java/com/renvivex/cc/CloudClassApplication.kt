/*
 * Sets up the main process of the app and keeps process-wide state about its activities. onCreate
 * returns early in any other process, so there the singleton stays null and nothing is
 * initialized. In the main process, init runs in a fixed order: MMKV storage, the HTTP client, the
 * call notification channel, the Flutter container, EventBus registration, third-party SDK setup
 * and activity lifecycle tracking. The lifecycle callbacks fill the activity list, the started
 * counter and the task id, which the public query methods then read. A user-agreement event posted
 * on EventBus later starts the SDKs through onNativeServerEvent.
 */
package com.renvivex.cc

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.renvivex.cc.container.flutter.main.FlutterMainActivity
import com.renvivex.cc.helper.SDKInitializeHelper
import com.renvivex.cc.model.event.NativeServerEvent
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.cc.repository.model.ProtocolInfo
import com.renvivex.cc.repository.net.interceptor.ErrorHandlerInterceptor
import com.renvivex.cc.repository.net.interceptor.RequestSignatureInterceptor
import com.renvivex.cc.repository.net.interceptor.UserAgentInterceptor
import com.renvivex.cc.server.container.flutter.FlutterContainerHelper
import com.renvivex.cc.server.handler.business.router.model.RouterRequest
import com.renvivex.cc.util.AppUtils
import com.renvivex.cc.util.gson.GsonUtils
import com.renvivex.mobile.net.OKHttpConfig
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.mobile.util.FileUtils
import com.tencent.mmkv.MMKV
import java.io.File
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CloudClassApplication : MultiDexApplication() {
    /**
     * Activities in creation order. Each one is added in onActivityCreated and removed in
     * onActivityDestroyed.
     */
    private val mActivityList: MutableList<Activity> = mutableListOf()
    /**
     * Count of activities started minus those stopped. For example, if A starts (1), B starts (2)
     * and A stops (1), the app still counts as foreground.
     */
    private var mActivityCount = 0
    /**
     * Task id of the most recently resumed activity. It stays 0 until the first resume.
     */
    private var mCurrentTaskId = 0
    /**
     * Guards initSDK so SDKInitializeHelper.start runs at most once from that path.
     */
    private var mHasInitialized = false

    companion object {
        private const val TAG: String = "application"

        private var sApplication: CloudClassApplication? = null
        fun getInstance(): CloudClassApplication {
            // Throws NullPointerException if called before onCreate, or in a non-main process,
            // where sApplication is never assigned.
            return sApplication!!
        }
    }

    override fun onCreate() {
        super.onCreate()

        if (!AppUtils.isMainProcess()) {
            return
        }
        sApplication = this

        init()
    }

    private fun init() {
        initMMKV()
        initHttp()
        initNotificationChannel()
        FlutterContainerHelper.init(this)
        // Registration needs the @Subscribe method onNativeServerEvent to exist, or EventBus
        // throws. It happens before initSDK, so the agreement event can be received once setup
        // begins.
        EventBus.getDefault().register(this)
        initSDK()
        registerAppActivityStatusListener()
    }

    private fun initMMKV() {
        FileUtils.ensureFolderExistence(filesDir.parent)
        val packagePath = filesDir.parent
        // For example, a filesDir of /data/user/0/pkg/files gives the root
        // /data/user/0/pkg/app_flutter/mmkv. The !! throws if filesDir has no parent.
        val mmkvRootDir = packagePath!! + File.separator + "app_flutter" + File.separator + "mmkv"
        FileUtils.ensureFolderExistence(mmkvRootDir)
        MMKV.initialize(this, mmkvRootDir)
    }

    private fun initSDK() {
        // init always runs, but start runs only once the privacy protocol is agreed.
        SDKInitializeHelper.init()

        if (ConfigFlutterInfo.getInstance().hasAgreePrivacyProtocol() && !mHasInitialized) {
            mHasInitialized = true
            SDKInitializeHelper.start()
        }
    }

    private fun initHttp() {
        // OkHttp calls application interceptors in list order, so requests pass signature, then
        // error handling, then user agent.
        val interceptors = mutableListOf<Interceptor>()
        interceptors.add(RequestSignatureInterceptor())
        interceptors.add(ErrorHandlerInterceptor())
        interceptors.add(UserAgentInterceptor())
        // The manual debug switch is passed in both of the first two boolean slots.
        val isDebug = ConfigFlutterInfo.getInstance().getManualDebugSwitch()
        val config = OKHttpConfig(
            interceptors, isDebug, isDebug,
            ConfigFlutterInfo.getInstance().getBaseServerIP(),
            null, null, null, null
        )
        OkHttpNetManager.init(this, config)
    }

    private fun initNotificationChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only on API 26 and above, so older versions skip this step. Once the
        // channel is created, Android ignores later changes to its importance, vibration or lights
        // made through code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications for calls must use the id "audio-video-call" to post on this channel.
            val channel = NotificationChannel("audio-video-call", "音视频通话邀请通知", NotificationManager.IMPORTANCE_HIGH)
            channel.canBypassDnd()
            channel.enableLights(true);
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.enableVibration(true)
            channel.setBypassDnd(true)
            // Android reads the array as wait 100 ms, vibrate 100 ms, then wait 200 ms.
            channel.vibrationPattern = longArrayOf(100, 100, 200)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun finishOthersAndJumpToMain(routerRequest: RouterRequest?) {
        val intent = Intent(this, FlutterMainActivity::class.java)
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity. SINGLE_TOP reuses the activity when it is already on top.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        if (routerRequest != null) {
            // Only when a request is given, it travels as JSON under "request", tagged with the
            // notification-click action.
            intent.putExtra("cross_action", "action_click_notification")
            intent.putExtra("request", GsonUtils.newInstance().toJson(routerRequest))
        }
        startActivity(intent)
    }

    private fun registerAppActivityStatusListener() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                mActivityList.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                ++mActivityCount
            }

            override fun onActivityStopped(activity: Activity) {
                --mActivityCount
            }

            override fun onActivityResumed(activity: Activity) {
                mCurrentTaskId = activity.taskId
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                mActivityList.remove(activity)
            }
        })
    }

    fun getTopActivityClass(): Class<*>? {
        if (mActivityList.isNotEmpty()) {
            // Returns the class of the most recently created activity that is not yet destroyed.
            // This is not necessarily the one visible on screen.
            return mActivityList.last()::class.java
        }
        return null
    }

    fun hasTargetActivity(clazz: Class<*>): Boolean {
        if (mActivityList.isNotEmpty()) {
            for (activity in mActivityList) {
                // The match is on the exact class, so subclasses of clazz do not count.
                if (activity::class.java == clazz) {
                    return true
                }
            }
        }
        return false
    }

    fun isAppRunningForeground(): Boolean {
        return mActivityCount > 0
    }

    fun getCurrentTaskId(): Int {
        return mCurrentTaskId
    }

    /**
     * Delivered on the main thread. Every event type except TYPE_USER_AGREE is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeServerEvent(event: NativeServerEvent) {
        if (event.type == NativeServerEvent.TYPE_USER_AGREE) {
            val protocolInfo = event.data
            if (protocolInfo is MutableList<*>) {
                // Only the list type is checked, not its elements, so a list of other objects
                // passes this unchecked cast.
                SDKInitializeHelper.start(protocolInfo as MutableList<ProtocolInfo>)
            } else {
                SDKInitializeHelper.start()
            }
        }
    }
}
