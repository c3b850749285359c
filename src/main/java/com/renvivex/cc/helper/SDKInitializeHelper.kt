/*
 * Runs third-party SDK setup in steps keyed by privacy protocol version. init registers the steps
 * and must be called before start. start takes a target version from the stored agreement or from
 * a passed protocol list, records it as the new baseline, and runs each registered step above the
 * old baseline up to the target. The only step, version 1, starts push and then crash reporting.
 */
package com.renvivex.cc.helper

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.renvivex.cc.BuildConfig
import com.renvivex.cc.CloudClassApplication
import com.renvivex.cc.repository.config.ConfigFlutterInfo
import com.renvivex.cc.repository.model.ProtocolInfo
import com.renvivex.cc.util.ChannelHelper
import com.renvivex.library.push.RenvivexPushInterface
import com.tencent.bugly.crashreport.CrashReport

object SDKInitializeHelper {

    private const val TAG = "sdk-init"

    private val privacyProtocolInitializeActionMap = mutableMapOf<Int, () -> Unit>()

    /**
     * Baseline left by the last start call. It starts at 0, so the first start with target 1 runs
     * step 1.
     */
    var currentInitializeVersion = 0

    fun init() {
        privacyProtocolInitializeActionMap[1] = {
            initPush()
            initBugly()
        }
    }

    fun start(protocolInfoList: List<ProtocolInfo>? = null) {
        var targetVersion = ConfigFlutterInfo.getInstance().getAgreeProtocol(0)
        Log.d(TAG, "Native(Android) the initialize targetVersion is $targetVersion")
        if (!protocolInfoList.isNullOrEmpty()) {
            // Only the first entry with type 0 is used, and a null version keeps the stored value.
            val targetProtocolInfo = protocolInfoList.first {
                Log.d(TAG, "Native(Android) protocolInfoList first $it")
                it.type == 0
            }
            targetVersion = targetProtocolInfo.version ?: targetVersion
        }
        // Example: baseline 0 and target 1 give the range 1..1, which runs key 1. Calling again
        // with target 1 gives the empty range 2..1, so nothing runs again.
        val initializeVersionList = privacyProtocolInitializeActionMap.keys.filter {
            // 采用增量升级方案，即上次隐私协议版本为 1，本次初始化为 4，则仅会初始化第
            // 2、3、4个版本的SDK。
            it in (currentInitializeVersion + 1..targetVersion)
        }
        currentInitializeVersion = targetVersion
        Log.d(TAG, "Native(Android) base-line of incremental is $currentInitializeVersion")
        if (initializeVersionList.isNotEmpty()) {
            initializeVersionList.forEach {
                Log.d(TAG, "Native(Android) initialize privacy version $it")
                privacyProtocolInitializeActionMap[it]?.invoke()
            }
        }
    }

    private fun initPush() {
        Log.d(TAG, "Native(Android) initialize push")
        RenvivexPushInterface.init(CloudClassApplication.getInstance().applicationContext)
        connectRenvivexPush()
    }

    private fun connectRenvivexPush() {
        try {
            val map: HashMap<String, String> = HashMap()
            map["NOTIFICATION_CHANNEL_NAME"] = "其他通知"
            RenvivexPushInterface.connect(CloudClassApplication.getInstance().applicationContext, map)
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
            // Within step 1 this runs before initBugly, so the report is posted on the main thread
            // 5 seconds later, once crash reporting has normally been set up.
            Handler(Looper.getMainLooper()).postDelayed({
                CrashReport.postCatchedException(
                    java.lang.Exception("RenvivexPushInterfaceConnectExpection ${e.message}")
                )
            }, 5000)
        }
    }

    private fun initBugly() {
        val applicationContext = CloudClassApplication.getInstance().applicationContext

        // The app ID comes from manifest meta-data. A missing package entry or a blank ID skips
        // crash reporting entirely.
        val buglyAppId: String? = try {
            val applicationInfo = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            applicationInfo.metaData?.getString("BUGLY_APP_ID")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "sdk-init", e)
            return
        }

        if (buglyAppId.isNullOrBlank()) return

        CrashReport.initCrashReport(applicationContext, buglyAppId, false)

        CrashReport.setAppChannel(applicationContext, ChannelHelper.getChannel(applicationContext))
        CrashReport.setAppVersion(applicationContext, BuildConfig.VERSION_NAME)
    }
}
